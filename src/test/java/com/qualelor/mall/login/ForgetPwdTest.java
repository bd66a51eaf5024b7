/*
 * Covers the forgotten-password flow: asking for an SMS code, entering it, setting a new password,
 * the five-second success screen, and logging in afterwards. It reuses LoginActivityTest's static
 * helpers for typing credentials and for waiting on toasts and started intents. The unregistered
 * and failing-phone tests stop at the phone check.
 */
package com.qualelor.mall.login;

import static com.qualelor.mall.TestSupport.MOBILE;
import static com.qualelor.mall.TestSupport.PASSWORD;
import static com.qualelor.mall.login.LoginActivityTest.login;
import static com.qualelor.mall.login.LoginActivityTest.started;
import static com.qualelor.mall.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.db.DBUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Types the phone and taps get-code; the check answers later, so callers wait for its effect.
     */
    private static ForgetPwdActivity askCode(String phone) {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        a.findViewById(R.id.get_code_btn).performClick();
        return a;
    }

    @Test
    public void registeredPhoneResetsPasswordAndOnlyTheNewOneLogsIn() {
        ForgetPwdActivity forget = askCode(MOBILE);
        // The next-step view becomes focusable once the code is sent; lastSmsCode gives the code
        // the backend recorded for the phone.
        TestSupport.waitFor(() -> forget.findViewById(R.id.tv_next_step).isFocusable());
        ((EditText) forget.findViewById(R.id.code_edt)).setText(MallBackend.state().lastSmsCode(MOBILE));
        forget.findViewById(R.id.tv_next_step).performClick();
        Intent next = started(forget);
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        RegisterTest.passwords(reset, "654321", "654321");
        // started waits for the intent that a successful reset launches.
        ResetSuccess done = Robolectric.buildActivity(ResetSuccess.class, started(reset)).setup().get();
        assertEquals("密码已重置，5s后跳转回登录页", ((TextView) done.findViewById(R.id.tv)).getText().toString());
        // After 5000 ms the success screen starts LoginActivity.
        TestSupport.advance(5000);
        Intent back = shadowOf(done).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // MainActivity is built first, as when the app runs, before logging in with the old and
        // then the new password.
        LoginActivityTest.main();
        LoginActivity login = LoginActivityTest.open(back);
        // The old password is refused with the login alert and no user is stored.
        login(login, MOBILE, PASSWORD);
        toast(login.getString(R.string.login_alert));
        assertNull(DBUserManager.getInstance().find());
        login(login, MOBILE, "654321");
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MOBILE, DBUserManager.getInstance().find().getCustomerMobile());
    }

    @Test
    public void unregisteredPhoneIsToldToRegisterFirst() {
        ForgetPwdActivity forget = askCode("13900000009");
        toast("请先注册");
        assertTrue(forget.isFinishing());
        // The backend must never have sent a code to that phone.
        assertNull(MallBackend.state().lastSmsCode("13900000009"));
    }

    @Test
    public void failedPhoneCheckSaysTheNetworkFailed() {
        // failures maps a request path to a status code; 500 makes the phone check fail.
        MallBackend.state().failures.put("/register/validPhoneExist.json", 500);
        ForgetPwdActivity forget = askCode(MOBILE);
        toast(forget.getString(R.string.network_err));
    }
}
