/*
 * Tests the login screen: a good login that uploads the local cart and returns to the asking tab,
 * wrong passwords leading to a captcha, empty fields, a reply that is not JSON, a login with no
 * main screen, and the saved-account and field buttons. The static helpers are package-visible and
 * are reused by ForgetPwdTest. Results arrive asynchronously, so outcomes are read through waitFor
 * on toasts, finishing and backend state.
 */
package com.qualelor.mall.login;

import static com.qualelor.mall.TestSupport.MOBILE;
import static com.qualelor.mall.TestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** As the app runs: MainActivity first, then the login a tab asked for. */
    static MainActivity main() {
        // Advancing 100 ms lets the main screen's startup work run before the login screen opens.
        MainActivity main = TestSupport.main().get();
        TestSupport.advance(100);
        return main;
    }

    static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void login(LoginActivity a, String name, String password) {
        ((EditText) a.findViewById(R.id.et_username)).setText(name);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.tv_btn_login).performClick();
    }

    static Intent started(Activity a) {
        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes it from the queue.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(TestSupport.toast()));
    }

    @Test
    public void rightAccountLogsInUploadsLocalCartAndOpensTheCartThatAsked() {
        // A local cart row of type 1 with 2 of 1011; after login it must appear in user 10001's
        // backend cart with goodsNum 2.
        GoodsBean local = new GoodsBean();
        local.setGoods_id("1011");
        local.setCount(2);
        local.setGoodsDBType(1);
        DBCollectionManager.getInstance().create(local);
        MainActivity main = main();
        // The TAB_CART extra names the tab that asked, and that tab must be checked after login.
        LoginActivity login = open(new Intent().putExtra(LoginActivity.INTENT_NAME, MainActivity.TAB_CART));
        login(login, MOBILE, PASSWORD);
        TestSupport.waitFor(login::isFinishing);

        UserBean user = DBUserManager.getInstance().find();
        assertEquals("10001", MallBackend.state().userByToken(user.getUserToken()).userId);
        assertEquals(MOBILE, user.getCustomerMobile());
        assertTrue(main.checkLogin());
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_cart)).isChecked());
        TestSupport.waitFor(() -> !MallBackend.state().cart("10001").isEmpty());
        assertEquals(2, MallBackend.state().cart("10001").get(0).goodsNum);
    }

    @Test
    public void wrongPasswordsAlertThenTheTypedCaptchaDecides() {
        MainActivity main = main();
        LoginActivity login = open(new Intent());
        View row = login.findViewById(R.id.ll_security_code);
        ImageView image = (ImageView) login.findViewById(R.id.iv_security_code);
        EditText captcha = (EditText) login.findViewById(R.id.et_security_code);
        String alert = login.getString(R.string.login_alert);
        MallState state = MallBackend.state();

        // The first wrong password only alerts, with the captcha row still hidden; the second one
        // shows the row and an image.
        login(login, MOBILE, "654321");
        toast(alert);
        assertEquals(View.GONE, row.getVisibility());
        login(login, MOBILE, "654321");
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, row.getVisibility());
        // With the captcha shown, the right password is refused while the captcha is empty.
        login(login, MOBILE, PASSWORD);
        toast("验证码不能为空");

        // Picks whichever of 0000 and 1111 differs from the shown code, so the typed captcha is
        // surely wrong.
        String shown = state.imageCodes.values().iterator().next();
        captcha.setText(shown.equals("0000") ? "1111" : "0000");
        Drawable first = image.getDrawable();
        login(login, MOBILE, PASSWORD);
        toast(alert);
        assertNull(DBUserManager.getInstance().find());

        // A wrong captcha brings a new image, whose code is then typed.
        TestSupport.waitFor(() -> image.getDrawable() != first);
        captcha.setText(state.imageCodes.values().iterator().next());
        login(login, MOBILE, PASSWORD);
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MOBILE, DBUserManager.getInstance().find().getCustomerMobile());
        // With no tab given in the intent, the personal center tab ends up checked.
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_per_center)).isChecked());
    }

    @Test
    public void emptyNameOrPasswordStopsAtToast() {
        // Three toasts must leave the number of looping threads unchanged.
        int loopers = loopingThreads();
        LoginActivity login = open(new Intent());
        for (int i = 0; i < 3; i++) {
            login(login, MOBILE, "");
            toast("用户名或密码不能为空");
        }
        assertTrue(MallBackend.state().tokens.isEmpty());
        // No toast leaves a thread of its own looping behind it.
        assertEquals(loopers, loopingThreads());
    }

    /**
     * Counts threads whose stack has Looper.loop; break stops each thread from being counted
     * twice.
     */
    private static int loopingThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void replyThatIsNotJsonAlertsAndStopsTheSpinner() {
        // replies forces this body for /login.json in place of the backend's normal answer.
        MallBackend.state().replies.put("/login.json", "<html>系统维护中</html>");
        LoginActivity login = open(new Intent());
        login(login, MOBILE, PASSWORD);
        toast(login.getString(R.string.login_alert));
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void loginWithNoMainScreenYetKeepsTheLoginState() {
        // As when Android brings the login screen back in a new process: no MainActivity is created.
        LoginActivity login = open(new Intent());
        login(login, MOBILE, PASSWORD);
        TestSupport.waitFor(login::isFinishing);
        // With no MainActivity built here, MainActivity.getInstance must still report the login.
        assertTrue(MainActivity.getInstance().checkLogin());
    }

    @Test
    public void savedAccountFillsNameAndFieldButtonsWork() {
        // TestSupport.login stores an account, so the drop-down list has a row and row 0 fills in
        // MOBILE.
        TestSupport.login();
        LoginActivity login = open(new Intent());
        EditText name = (EditText) login.findViewById(R.id.et_username);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        ListView list = (ListView) login.findViewById(R.id.user_listview);

        login.findViewById(R.id.iv_down_show).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(MOBILE, name.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        login.findViewById(R.id.iv_username_delete).performClick();
        assertEquals("", name.getText().toString());
        // Clearing the name hides its delete button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.iv_username_delete).getVisibility());

        password.setText("secret");
        // Each tap toggles the password between shown and hidden.
        login.findViewById(R.id.iv_change).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.iv_change).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_password_delete).performClick();
        assertEquals("", password.getText().toString());
    }
}
