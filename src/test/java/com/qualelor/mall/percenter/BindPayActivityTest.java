package com.qualelor.mall.percenter;

import static com.qualelor.mall.TestSupport.MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.db.DBUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
public class BindPayActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void check(BindPayActivity pay, String account) {
        type(pay, R.id.pay_edt, account);
        pay.findViewById(R.id.next_btn).performClick();
    }

    /** Gets a code for the Yapay account's phone and types it. */
    private static void code(Activity a, String phone) {
        a.findViewById(R.id.get_code_btn).performClick();
        TestSupport.waitFor(() -> phone.equals(MallBackend.state().lastSmsCode(phone) == null ? null : phone)
                && a.findViewById(R.id.submit_bind_btn).isEnabled());
        type(a, R.id.code_edt, MallBackend.state().lastSmsCode(phone));
    }

    @Test
    public void aPersonAccountIsBoundWithACodeThenUnboundAndThePersonalCentreFollows() {
        ActivityController<MainActivity> main = Steps.perCenter();
        Steps.waitText(main.get(), R.id.my_pay_txt, "未绑定");
        main.get().findViewById(R.id.my_pay_layout).performClick();
        BindPayActivity pay = Steps.next(main.get(), BindPayActivity.class);
        check(pay, "nobody");
        Steps.toast("账号不存在，请更换账户");
        check(pay, "yapay_new");
        Steps.toast("账号未认证，请到登录示例平台，进入我的押付宝进行认证！");
        check(pay, "yapay_person");
        BindPayPersionActivity person = Steps.next(pay, BindPayPersionActivity.class);
        assertEquals(MOBILE, ((TextView) person.findViewById(R.id.phone_edt)).getText().toString());
        code(person, MOBILE);
        type(person, R.id.name_edt, "张三");
        type(person, R.id.idcode_edt, "410105199001011234");
        person.findViewById(R.id.submit_bind_btn).performClick();
        BindSuccessActivity done = Steps.next(person, BindSuccessActivity.class);
        assertEquals("Y1001", MallBackend.state().account("10001").yapayUserId);
        done.findViewById(R.id.back_percenter_btn).performClick();
        TestSupport.waitFor(done::isFinishing);

        main.pause().resume();
        Steps.waitText(main.get(), R.id.my_pay_txt, "已绑定");
        TestSupport.waitFor(() -> "Y1001".equals(DBUserManager.getInstance().find().getPaymentAccount()));
        main.get().findViewById(R.id.my_pay_layout).performClick();
        UnBindPayActivity unbind = Steps.next(main.get(), UnBindPayActivity.class);
        View unbindBtn = unbind.findViewById(R.id.unbind_btn);
        unbind.findViewById(R.id.get_code_btn).performClick();
        TestSupport.waitFor(unbindBtn::isFocusable);
        type(unbind, R.id.code_edt, MallBackend.state().lastSmsCode(MOBILE));
        unbindBtn.performClick();
        Steps.toast("解绑成功！");
        TestSupport.waitFor(unbind::isFinishing);
        assertNull(MallBackend.state().account("10001").yapayUserId);
        main.pause().resume();
        Steps.waitText(main.get(), R.id.my_pay_txt, "未绑定");
    }

    @Test
    public void aCompanyAccountNeedsItsLicenceAndIsThenTaken() {
        BindPayActivity pay = Robolectric.buildActivity(BindPayActivity.class).setup().get();
        check(pay, "yapay_company");
        BindPayCompanyActivity company = Steps.next(pay, BindPayCompanyActivity.class);
        code(company, "13700000000");
        type(company, R.id.legal_name_edt, "王五");
        type(company, R.id.legal_idcode_edt, "410105198001011234");
        type(company, R.id.company_name_edt, "郑州禽鲜贸易有限公司");
        type(company, R.id.company_idcode_edt, "410100000099999");
        company.findViewById(R.id.submit_bind_btn).performClick();
        Steps.toast("信息验证失败");
        type(company, R.id.company_idcode_edt, "410100000012345");
        company.findViewById(R.id.submit_bind_btn).performClick();
        Steps.next(company, BindSuccessActivity.class);
        assertEquals("Y1002", MallBackend.state().account("10001").yapayUserId);

        BindPayActivity again = Robolectric.buildActivity(BindPayActivity.class).setup().get();
        check(again, "yapay_company");
        Steps.toast("押付宝账户已经被绑定过不能再次绑定，请更换账户");
    }
}
