package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YaFuBaoTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Taps id on from and opens the activity it starts, which must be of type. */
    private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(TestSupport.toast()));
    }

    @Test
    public void aBankCardIsAddedStepByStepAndThePaymentEndsAtHomeOrMyOrders() {
        YaFuBaoPayActivity start = Robolectric.buildActivity(YaFuBaoPayActivity.class).setup().get();
        AddCartNumActivity num = next(start, R.id.btn_add_bank_card, AddCartNumActivity.class);
        num.findViewById(R.id.next_add_bank_card).performClick();
        toast("卡号不能为空");
        assertNull(shadowOf(num).getNextStartedActivity());
        ((EditText) num.findViewById(R.id.et_cart_num)).setText("6222020200001234567");
        AddBankCartActivity card = next(num, R.id.next_add_bank_card, AddBankCartActivity.class);
        card.findViewById(R.id.iv_icon).performClick();
        card.findViewById(R.id.btn_add_bank_card).performClick();
        toast("请勾选押付宝协议");
        assertNull(shadowOf(card).getNextStartedActivity());
        card.findViewById(R.id.iv_icon).performClick();
        AddCartConfirmActivity confirm = next(card, R.id.btn_add_bank_card, AddCartConfirmActivity.class);
        confirm.findViewById(R.id.get_code_btn).performClick();
        TestSupport.advance(10);
        assertEquals("重新发送(119)", ((TextView) confirm.findViewById(R.id.get_code_btn)).getText().toString());
        YaFuBaoPrePayActivity prePay = next(confirm, R.id.btn_confirm_code, YaFuBaoPrePayActivity.class);
        PaySuccessActivity done = next(prePay, R.id.btn_pay_confirm, PaySuccessActivity.class);

        assertEquals("支付成功", ((TextView) done.findViewById(R.id.top_title)).getText().toString());
        int[] buttons = {R.id.go_on_shopping, R.id.top_right, R.id.check_purchased};
        Class<?>[] targets = {MainActivity.class, MainActivity.class, MyOrderActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            done.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(done).getNextStartedActivity();
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        }
    }
}
