package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.server.UploadItemService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mallbackend.MallBackend;

/** Steps the personal centre's tests share. */
final class Steps {

    private Steps() {
    }

    /** MainActivity on the personal tab (Robolectric does not run the service it binds, so it is handed over here). */
    static ActivityController<MainActivity> perCenter() {
        UploadItemService service = Robolectric.buildService(UploadItemService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadItemService.class), service.onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_per_center).performClick();
        TestSupport.advance(100);
        return main;
    }

    /** Waits for the activity that from starts and checks its class. */
    static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The same, then opens it as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(TestSupport.toast()));
    }

    static void waitText(Activity a, int id, String text) {
        TestSupport.waitFor(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    /** Logs the seeded e-mail account (no phone) in with the stand-in and stores it as LoginActivity does. */
    static void loginByMail() {
        UserBean user = new UserBean();
        user.setUserToken(MallBackend.state().login("mail@example.com", TestSupport.PASSWORD));
        user.setUserId("10002");
        user.setCustomerEmail("mail@example.com");
        user.setIsLoginState(true);
        DBUserManager.getInstance().create(user);
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_USER_LOGIN, Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.SHARE_USER_LOGIN_STATE, true).commit();
    }
}
