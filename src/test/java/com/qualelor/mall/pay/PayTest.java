/*
 * Tests the three payment paths offered by PayActivity for one unpaid order of 32.80 belonging to
 * the logged-in test account. setUp adds the order to MallBackend state with its parentCode set to
 * its own code. pay taps a payment row, checks that PayActivity finishes, and builds the screen it
 * started. goesToMyOrdersUnpaid then waits for MyOrderActivity and reads back the payType the app
 * recorded. The Alipay SDK answer and the static PerCenterFragment.bindYaPay outlive a test, so
 * tearDown restores both after each one.
 */
package com.qualelor.mall.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.fragment.PerCenterFragment;
import com.qualelor.mall.percenter.MyOrderActivity;
import com.qualelor.mall.percenter.PayActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** What the Alipay stand-in answers by default: not paid. */
    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    /**
     * Tests read payType and orderStatus from this object afterwards to see what the app sent to
     * the backend.
     */
    private MallState.Order order;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
        MallState s = MallBackend.state();
        order = s.newOrder("10001");
        // With the parent code equal to its own code, the order stands alone. Old price and price
        // are both 32.80, matching the "32.80" extra PayActivity receives.
        order.parentCode = order.orderCode;
        order.orderOldPrice = order.orderPrice = new BigDecimal("32.80");
        s.orders.add(order);
    }

    @After
    public void tearDown() throws Exception {
        // Both values are static and would leak into the next test, so they are reset even when a
        // test fails.
        PayTask.setAnswer(false, UNPAID);
        bindYaPay("-1");
    }

    /** Yapay bound or not, as the personal tab leaves it after findSecurityLevelByUserId. */
    private static void bindYaPay(String state) throws Exception {
        // The field is written by reflection with a null target, so it is a static value shared by
        // every PayActivity in the process.
        Field f = PerCenterFragment.class.getDeclaredField("bindYaPay");
        f.setAccessible(true);
        f.set(null, state);
    }

    private PayActivity payActivity() {
        PayActivity p = Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra(PayActivity.INTENT_ACTIVITY_NAME, order.orderCode)
                .putExtra(PayActivity.INTENT_ALLPRICE_NAME, "32.80")).setup().get();
        // The price extra "32.80" must appear with a ¥ prefix, confirming the extras arrived.
        assertEquals("¥32.80", ((TextView) p.findViewById(R.id.total_price_Txt)).getText().toString());
        return p;
    }

    /** PayActivity for the order, a tap on one way to pay, and the screen that opens. */
    private <T extends Activity> T pay(int way, Class<T> screen) {
        PayActivity p = payActivity();
        p.findViewById(way).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // PayActivity finishes once it hands over, so back does not return to it.
        assertTrue(p.isFinishing());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void goesToMyOrdersUnpaid(Activity a, String payType) {
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // one found inside the polling lambda.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MyOrderActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(payType, order.payType);
        // Status 0 shows the order stayed unpaid, while payType shows which way was chosen.
        assertEquals(0, order.orderStatus);
    }

    @Test
    public void alipayReachesItsStandInWhichAnswersUnpaid() {
        // The SDK answer carries resultStatus 6001, which HQAliPayActivity must report as a failed
        // payment.
        PayTask.setAnswer(true, UNPAID);
        HQAliPayActivity a = pay(R.id.rl_alipay_layout, HQAliPayActivity.class);
        TestSupport.waitFor(() -> "支付失败".equals(TestSupport.toast()));
        goesToMyOrdersUnpaid(a, "ALIPAY");
    }

    @Test
    public void wechatPayFindsNoWeChatSaysSoAndGoesToMyOrders() {
        HQWXPayActivity a = pay(R.id.rl_weixinpay_layout, HQWXPayActivity.class);
        TestSupport.waitFor(() -> "请安装微信后再进行支付".equals(TestSupport.toast()));
        goesToMyOrdersUnpaid(a, "WXPAY");
    }

    @Test
    public void yapayShowsTheCashierPageWhoseFinishLinkGoesToMyOrders() throws Exception {
        bindYaPay("1");
        HQYaPayActivity a = pay(R.id.rl_yapay_layout, HQYaPayActivity.class);
        WebView web = (WebView) a.findViewById(R.id.web_pay);
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page;
        // Fetches the cashier page from the URL the WebView loaded, to check it names this order
        // and its unpaid state.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains(order.orderCode) && page.contains("待付款"));
        Matcher link = Pattern.compile("href=\"([^\"]*www\\.finish\\.view[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        goesToMyOrdersUnpaid(a, "YAPAY");
    }

    @Test
    public void yapayWithoutABoundAccountStopsAtItsToast() {
        PayActivity p = payActivity();
        p.findViewById(R.id.rl_yapay_layout).performClick();
        TestSupport.waitFor(() -> "请绑定押付宝，在进行操作".equals(TestSupport.toast()));
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(p.isFinishing());
    }
}
