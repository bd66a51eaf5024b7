/*
 * Drives registration through Robolectric screens against the in-process MallBackend.
 * RegistActivityFirst asks for an SMS code and checks it, PwdConfirmActivity takes the password,
 * and RegisterSuccess counts down back to LoginActivity. The helpers askCode, confirm and
 * passwords fill fields and click, while the tests read the issued code from MallBackend.state().
 * Tests plant failures or odd bodies in the state's failures and replies maps before the request
 * that should meet them. Toast checks and reading the next started intent come from
 * LoginActivityTest.
 */
package com.qualelor.mall.login;

import static com.qualelor.mall.TestSupport.MOBILE;
import static com.qualelor.mall.login.LoginActivityTest.login;
import static com.qualelor.mall.login.LoginActivityTest.started;
import static com.qualelor.mall.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * PHONE is expected to be unregistered, since the first test registers it. MOBILE from
     * TestSupport is expected to be refused as taken.
     */
    private static final String PHONE = "13900000001";

    @Before
    public void setUp() {
        // Runs before every test, so the accounts, codes and failure maps the tests read and
        // change start from TestSupport's setup each time.
        TestSupport.backend();
    }

    /** Asks for the SMS code of a phone and, unless refused, waits until the app holds its messToken. */
    private static RegistActivityFirst askCode(String phone, boolean sent) {
        RegistActivityFirst a = Robolectric.buildActivity(RegistActivityFirst.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        a.findViewById(R.id.get_code_btn).performClick();
        if (sent) {
            // Only awaited when a code is expected; with sent false the caller expects a refusal
            // or a failed request, and the screen never reaches this state.
            TestSupport.waitFor(() -> a.findViewById(R.id.pay_btn_ok).isFocusable());
        }
        return a;
    }

    private static void confirm(RegistActivityFirst a, String code) {
        ((EditText) a.findViewById(R.id.code_edt)).setText(code);
        a.findViewById(R.id.pay_btn_ok).performClick();
    }

    static void passwords(Activity a, String pwd, String again) {
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_pwd_confirm)).setText(again);
        a.findViewById(R.id.next_step).performClick();
    }

    @Test
    public void newPhoneGetsCodeSetsPasswordCountsDownAndLogsIn() {
        RegistActivityFirst first = askCode(PHONE, true);
        // lastSmsCode gives the code the backend issued for PHONE, so confirming with it takes the
        // success path.
        confirm(first, MallBackend.state().lastSmsCode(PHONE));
        Intent next = started(first);
        assertEquals(PwdConfirmActivity.class.getName(), next.getComponent().getClassName());

        PwdConfirmActivity pwd = Robolectric.buildActivity(PwdConfirmActivity.class, next).setup().get();
        passwords(pwd, "abc123", "abc123");
        // Builds RegisterSuccess from the intent PwdConfirmActivity actually started, so any
        // extras it passes reach the next screen as in the app.
        RegisterSuccess done = Robolectric.buildActivity(RegisterSuccess.class, started(pwd)).setup().get();
        assertEquals("注册成功，5s后跳转回登录页", ((TextView) done.findViewById(R.id.tv)).getText().toString());
        // Advancing 5000 ms runs the countdown the text announces. assertEquals on getFlags then
        // requires FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        TestSupport.advance(5000);
        Intent back = shadowOf(done).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        // The login with the new password, and the user then stored in DBUserManager, show the
        // account was created with that password.
        LoginActivityTest.main();
        LoginActivity login = LoginActivityTest.open(back);
        login(login, PHONE, "abc123");
        TestSupport.waitFor(login::isFinishing);
        assertEquals(PHONE, DBUserManager.getInstance().find().getCustomerMobile());
    }

    @Test
    public void registeredPhoneIsRefused() {
        RegistActivityFirst first = askCode(MOBILE, false);
        toast("此账号已注册,请直接登录");
        assertTrue(first.isFinishing());
        // A null lastSmsCode shows no code was sent for an already registered number.
        assertNull(MallBackend.state().lastSmsCode(MOBILE));
    }

    @Test
    public void wrongCodeIsRefusedWithTheStandInsMessage() {
        RegistActivityFirst first = askCode(PHONE, true);
        String code = MallBackend.state().lastSmsCode(PHONE);
        // Builds a wrong code by changing the sixth character: "123450" becomes "123451" and
        // "123457" becomes "123450", so it always differs from the real one. The code must have at
        // least six characters.
        confirm(first, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        toast("验证码错误");
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void untickedAgreementStopsRegistration() {
        RegistActivityFirst first = askCode(PHONE, true);
        View agree = first.findViewById(R.id.auth_icon);
        long t = SystemClock.uptimeMillis();
        // Sends a touch down and up at (1,1), 10 ms apart, to the agreement icon. After this the
        // agreement must read as unticked.
        agree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        agree.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the tasks the touch posted, so isSelected is read after they
        // settle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agree.isSelected());
        confirm(first, MallBackend.state().lastSmsCode(PHONE));
        // The code is correct here, so the agreement is the only reason registration stops.
        toast("请勾选并阅读示例商城押付宝协议");
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void shortOrDifferentPasswordsStopAtToasts() {
        // Starts PwdConfirmActivity directly with just the mobile extra, skipping the code
        // screens, because only its checks are under test.
        Intent intent = new Intent().putExtra(PwdConfirmActivity.INTENT_MOBILE, PHONE);
        PwdConfirmActivity pwd = Robolectric.buildActivity(PwdConfirmActivity.class, intent).setup().get();
        // Five characters trip the six-character minimum. The next pair has the right length but
        // differs in its last character.
        passwords(pwd, "abc12", "abc12");
        toast("密码长度至少6位");
        passwords(pwd, "abc123", "abc124");
        toast("两次密码输入的不一致");
        assertNull(shadowOf(pwd).getNextStartedActivity());
        // No account for PHONE shows that neither refused attempt reached the backend.
        assertNull(MallBackend.state().accountByMobile(PHONE));
    }

    @Test
    public void failedRequestsSayTheNetworkFailed() {
        String err = RuntimeEnvironment.getApplication().getString(R.string.network_err);
        // failures maps a request path to an HTTP status. A 500 on the phone-exist check means no
        // code is sent, hence askCode with sent false.
        MallBackend.state().failures.put("/register/validPhoneExist.json", 500);
        askCode(PHONE, false);
        toast(err);

        Intent intent = new Intent().putExtra(PwdConfirmActivity.INTENT_MOBILE, PHONE);
        PwdConfirmActivity pwd = Robolectric.buildActivity(PwdConfirmActivity.class, intent).setup().get();
        MallBackend.state().failures.put("/register/savePassword.json", 500);
        // Clearing toasts makes the next check see the toast from the failed savePassword, not the
        // identical earlier one.
        ShadowToast.reset();
        passwords(pwd, "abc123", "abc123");
        toast(err);
        // The progress bar must be hidden again after the failure, not left spinning.
        assertEquals(View.GONE, pwd.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void codeReplyThatIsNotJsonStaysOnTheScreen() {
        RegistActivityFirst first = askCode(PHONE, true);
        // replies replaces the body of the code-check request with HTML. The screen is expected to
        // show an empty toast and stay put.
        MallBackend.state().replies.put("/register/vaildMessageCode.json", "<html>系统维护中</html>");
        confirm(first, MallBackend.state().lastSmsCode(PHONE));
        toast("");
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        RegistActivityFirst first = Robolectric.buildActivity(RegistActivityFirst.class).setup().get();
        int[] links = {R.id.qualelor_agreement, R.id.alipay_agreement};
        String[] pages = {HttpUtils.HUAQINWANG_AGREEMENT_URL, HttpUtils.YAFUBAO_AGREEMENT_URL};
        // links[i] pairs with pages[i]. Each click must start WebAgreementActivity, and its
        // WebView must load the matching URL constant.
        for (int i = 0; i < 2; i++) {
            first.findViewById(links[i]).performClick();
            Intent intent = shadowOf(first).getNextStartedActivity();
            assertEquals(WebAgreementActivity.class.getName(), intent.getComponent().getClassName());
            WebAgreementActivity web = Robolectric.buildActivity(WebAgreementActivity.class, intent).setup().get();
            assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
