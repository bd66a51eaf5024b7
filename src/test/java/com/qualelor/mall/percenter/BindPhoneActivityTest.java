package com.qualelor.mall.percenter;

import static com.qualelor.mall.TestSupport.MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code to the typed phone, types it, and submits. */
    private static void codeAndSubmit(Activity a, String phone) {
        type(a, R.id.phone_edt, phone);
        a.findViewById(R.id.get_code_btn).performClick();
        TestSupport.waitFor(a.findViewById(R.id.submit_bind_btn)::isEnabled);
        type(a, R.id.code_edt, MallBackend.state().lastSmsCode(phone));
        a.findViewById(R.id.submit_bind_btn).performClick();
    }

    @Test
    public void aMobileUserVerifiesTheCurrentPhoneThenSetsANewPhoneAndPassword() {
        TestSupport.login();
        String token = com.qualelor.mall.db.DBUserManager.getInstance().find().getUserToken();
        ActivityController<MainActivity> main = Steps.perCenter();
        main.get().findViewById(R.id.phone_layout).performClick();
        ChangeBindPhone change = Steps.next(main.get(), ChangeBindPhone.class);
        EditText current = (EditText) change.findViewById(R.id.et_new_phone);
        assertEquals(MOBILE + " false", current.getText() + " " + current.isEnabled());
        change.findViewById(R.id.get_code_btn).performClick();
        TestSupport.waitFor(change.findViewById(R.id.submit_bind_btn)::isEnabled);
        type(change, R.id.code_edt, "x");
        change.findViewById(R.id.submit_bind_btn).performClick();
        Steps.toast("验证失败");
        type(change, R.id.code_edt, MallBackend.state().lastSmsCode(MOBILE));
        change.findViewById(R.id.submit_bind_btn).performClick();
        BindPhoneActivity bind = Steps.next(change, BindPhoneActivity.class);
        assertTrue(change.isFinishing());

        type(bind, R.id.phone_edt, MOBILE);
        bind.findViewById(R.id.get_code_btn).performClick();
        Steps.toast("此账号已注册,请重新输入");
        TestSupport.advance(1000);
        type(bind, R.id.password_edt, "654321");
        type(bind, R.id.repassword_edt, "654321");
        codeAndSubmit(bind, "13911112222");
        BindSuccessActivity done = Steps.next(bind, BindSuccessActivity.class);
        MallState.Account account = MallBackend.state().account("10001");
        assertEquals("13911112222 654321", account.mobile + " " + account.password);

        done.findViewById(R.id.back_percenter_btn).performClick();
        TestSupport.waitFor(done::isFinishing);
        assertNull(MallBackend.state().userByToken(token));
        assertTrue(((RadioButton) main.get().findViewById(R.id.main_tab_home)).isChecked());
    }

    @Test
    public void aUserWithoutAPhoneIsSentToBindModeAndBindsOne() {
        Steps.loginByMail();
        ActivityController<MainActivity> main = Steps.perCenter();
        Steps.waitText(main.get(), R.id.phone_txt, "未绑定");
        main.get().findViewById(R.id.phone_layout).performClick();
        Intent intent = Steps.started(main.get(), BindPhoneActivity.class);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        assertEquals(View.GONE, bind.findViewById(R.id.password_edt).getVisibility());
        codeAndSubmit(bind, "13911112222");
        Steps.next(bind, BindSuccessActivity.class);
        assertEquals("13911112222", MallBackend.state().account("10002").mobile);
    }
}
