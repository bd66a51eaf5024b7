package com.qualelor.mall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.db.SearchDBHandler;
import com.qualelor.mall.fragment.CartFragment;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.server.UploadItemService;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.ProgressDialogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mallbackend.MallBackend;

/** Starts the backend stand-in for a test and waits for the app's answers on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The seeded test account of the backend stand-in. */
    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "123456";

    /**
     * The backend stand-in, freshly seeded, and the app's singletons dropped, as in a new process
     * (Robolectric keeps static fields from one test to the next).
     */
    public static void backend() {
        MallBackend.ensureStarted();
        MallBackend.reset();
        for (Class<?> c : new Class<?>[] {DBUserManager.class, DBCollectionManager.class, SearchDBHandler.class,
                MainActivity.class, HomeFragment.class, ReceiveCart.class, DialogUtils.class, ProgressDialogUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    try {
                        f.setAccessible(true);
                        f.set(null, f.getType() == boolean.class ? (Object) false : f.getType().isPrimitive() ? (Object) 0 : null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // CartFragment's cart list is static too, and a new process starts it empty.
        try {
            Field cart = CartFragment.class.getDeclaredField("data");
            cart.setAccessible(true);
            ((List<?>) cart.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MainActivity set up as Android starts it; Robolectric runs no service it binds, so UploadItemService is handed over here. */
    public static ActivityController<MainActivity> main() {
        UploadItemService service = Robolectric.buildService(UploadItemService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadItemService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Logs the seeded account in with the stand-in and stores it as LoginActivity does. */
    public static UserBean login() {
        UserBean user = new UserBean();
        user.setUserToken(MallBackend.state().login(MOBILE, PASSWORD));
        user.setUserId(MallBackend.state().accounts.get(0).userId);
        user.setCustomerMobile(MOBILE);
        user.setCustomerNickname(MallBackend.state().accounts.get(0).nickname);
        user.setIsMobile(true);
        user.setIsLoginState(true);
        user.setLoginTime(System.currentTimeMillis());
        DBUserManager.getInstance().create(user);
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_USER_LOGIN, Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.SHARE_USER_LOGIN_STATE, true).commit();
        return user;
    }

    /** Runs the main looper, its clock going on 50 ms a turn, until the condition holds (FinalHttp answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() / 1000000 + 10000;
        while (!condition.getAsBoolean()) {
            advance(50);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() / 1000000 > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of the latest toast (ToastUtil shows its text in a custom view), or null. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Moves the main looper's clock on (Handler delays, splash timers). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
