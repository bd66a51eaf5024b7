/*
 * Walks the order-confirmation flow end to end against MallBackend. checkout() fills user 10001's
 * backend cart, logs in and opens ConfirmOrderActivity from the cart tab. choose() runs the
 * address, payment, invoice and coupon screens and feeds their results back. Each submit is
 * checked through the screen it starts and the order left in MallState. The tests cover the
 * default order, other address, payment and invoice choices, a coupon, an address that cannot be
 * served, and the refusal toasts of the coupon and invoice screens.
 */
package com.qualelor.mall.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.coupons.CouponsForOrderActivity;
import com.qualelor.mall.fragment.CartFragmentTest;
import com.qualelor.mall.percenter.AddressManagementActivity;
import com.qualelor.mall.percenter.MyOrderActivity;
import com.qualelor.mall.percenter.PayActivity;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ConfirmOrderActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** 鸭翅 5kg ×2 (禽鲜直供店) and 酱鸭 ×1 (好味熟食店) in the stand-in's cart, checked out from the cart tab. */
    private static ConfirmOrderActivity checkout() {
        MallState s = MallBackend.state();
        s.addToCart("10001", "1042", 2);
        s.addToCart("10001", "1121", 1);
        TestSupport.login();
        // Waits for the area data parsed at application start before the cart and order screens
        // are used.
        TestSupport.waitFor(() -> MyApplication.getProvinceModels() != null);
        MainActivity main = CartFragmentTest.openCart(2);
        main.findViewById(R.id.tv_cart_btn).performClick();
        // Reuses the intent the cart tab starts, so ConfirmOrderActivity gets exactly the extras
        // the app sends.
        return Robolectric.buildActivity(ConfirmOrderActivity.class, started(main)).setup().get();
    }

    private static Intent started(Activity a) {
        // A one-element array lets the lambda keep the intent it polls out. Polling is needed
        // because the start may come only after a reply on the main looper.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a row of the confirmation screen, lets the screen it opens for a result act, and hands that result back. */
    private static <T extends Activity> void choose(ConfirmOrderActivity c, int row, Class<T> screen, Consumer<T> act) {
        c.findViewById(row).performClick();
        // A start for a result is queued in both the for-result list and the plain started list.
        // Both entries are taken off here, so later started() calls see only newer starts.
        ShadowActivity.IntentForResult asked = shadowOf(c).getNextStartedActivityForResult();
        shadowOf(c).getNextStartedActivity();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        // Builds the chosen screen with the very intent the confirmation screen sent, and hands
        // back its result code and data once it finishes.
        T s = Robolectric.buildActivity(screen, asked.intent).setup().get();
        act.accept(s);
        TestSupport.waitFor(s::isFinishing);
        shadowOf(c).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private static void tap(ListView list, int position) {
        // Builds the row view from the adapter and clicks it, passing the position as the row id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity a, int id) {
        return CartFragmentTest.text(a.findViewById(id));
    }

    private static MallState.Order onlyOrder() {
        // MallState.load() gives the freshly seeded state, so exactly one order must have been
        // added, and it sits right after the seeded ones.
        int seeded = MallState.load().orders.size();
        assertEquals(seeded + 1, MallBackend.state().orders.size());
        return MallBackend.state().orders.get(seeded);
    }

    @Test
    public void checkoutShowsGoodsByShopAndTheDefaultAddressAndSubmitOpensOnlinePay() {
        ConfirmOrderActivity c = checkout();
        ListView shops = (ListView) c.findViewById(R.id.item_listview);
        assertEquals(2, shops.getAdapter().getCount());
        // This is the sum of both shops' lines; the coupon test below takes 10.00 off it to reach
        // 231.00.
        assertEquals("应付总金额：¥241.00", text(c, R.id.total_acount));
        assertEquals("花园路1号", text(c, R.id.goback_result_adr));
        assertEquals("在线支付", text(c, R.id.goback_result_pay));

        c.findViewById(R.id.order_submit).performClick();
        Intent pay = started(c);
        MallState.Order order = onlyOrder();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.orderCode, pay.getStringExtra(PayActivity.INTENT_ACTIVITY_NAME));
        assertEquals("241.00", pay.getStringExtra(PayActivity.INTENT_ALLPRICE_NAME));
        assertEquals(0, order.orderStatus);
        // One sub-order per shop, matching the two shop rows.
        assertEquals(2, order.sons.size());
        assertEquals("241.00", order.orderPrice.toPlainString());
        assertEquals("1", order.address.id);
        assertTrue(MallBackend.state().cart("10001").isEmpty());
    }

    @Test
    public void anotherAddressPayOnDeliveryAndAnInvoiceGoIntoTheOrder() {
        ConfirmOrderActivity c = checkout();
        // Row 2 of the three addresses becomes the order address, which the order records as id 3.
        choose(c, R.id.add_adress, AddressManagementActivity.class, a -> {
            ListView list = (ListView) a.findViewById(R.id.address_listview);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
            tap(list, 2);
        });
        assertEquals("建国路88号", text(c, R.id.goback_result_adr));
        // Pay on delivery gives the order orderLinePay 0 and status 6 instead of status 0, and
        // submit opens MyOrderActivity instead of PayActivity.
        choose(c, R.id.pay_style_layout, PayStytleActivity.class, p -> {
            p.findViewById(R.id.bt_pay).performClick();
            p.findViewById(R.id.pay_btn_ok).performClick();
        });
        assertEquals("货到付款", text(c, R.id.goback_result_pay));
        choose(c, R.id.layout_bill, BillStyleActivity.class, b -> {
            ((EditText) b.findViewById(R.id.et_content)).setText("郑州某某商贸有限公司");
            b.findViewById(R.id.pay_btn_ok).performClick();
        });
        assertEquals("郑州某某商贸有限公司", text(c, R.id.tv_bill_detail));

        c.findViewById(R.id.order_submit).performClick();
        assertEquals(MyOrderActivity.class.getName(), started(c).getComponent().getClassName());
        MallState.Order order = onlyOrder();
        assertEquals("3", order.address.id);
        assertEquals("0", order.orderLinePay);
        assertEquals(6, order.orderStatus);
        assertEquals("1", order.isInvoice);
        assertEquals("郑州某某商贸有限公司", order.invoiceTitle);
    }

    @Test
    public void aCouponForTheOrderComesOffTheTotal() {
        ConfirmOrderActivity c = checkout();
        // Switches between the coupon screen's two tabs with 50 ms of looper time each, checks row
        // 1 of the second tab, then chooses row 0 of the first.
        choose(c, R.id.layout_use_coupon, CouponsForOrderActivity.class, k -> {
            ListView list = (ListView) k.findViewById(R.id.coupon_order_listview);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
            k.findViewById(R.id.layout_order_coupon2).performClick();
            TestSupport.advance(50);
            assertEquals("新春满20减2", CartFragmentTest.text(list.getAdapter().getView(1, null, list)
                    .findViewById(R.id.coupons_platform)));
            k.findViewById(R.id.layout_order_coupon1).performClick();
            TestSupport.advance(50);
            tap(list, 0);
        });
        // The coupon takes 10.00 off: 241.00 − 10.00 = 231.00.
        assertEquals("优惠10.00", text(c, R.id.mycoupon_right));
        assertEquals("应付总金额：¥231.00", text(c, R.id.total_acount));
        choose(c, R.id.add_adress, AddressManagementActivity.class, a -> {
            ListView list = (ListView) a.findViewById(R.id.address_listview);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
            tap(list, 2);
        });
        // Waits until submit is clickable again after the address change; the total must still
        // carry the coupon.
        TestSupport.waitFor(() -> c.findViewById(R.id.order_submit).isClickable());
        assertEquals("应付总金额：¥231.00", text(c, R.id.total_acount));

        c.findViewById(R.id.order_submit).performClick();
        assertEquals("231.00", started(c).getStringExtra(PayActivity.INTENT_ALLPRICE_NAME));
        MallState.Order order = onlyOrder();
        assertEquals("231.00", order.orderPrice.toPlainString());
        assertEquals("C000001", order.couponCodeNo);
        assertEquals("1", MallBackend.state().couponCode("10001", "4").codeStatus);
    }

    @Test
    public void aCouponAboveTheTotalIsRefused() {
        TestSupport.login();
        CouponsForOrderActivity k = Robolectric.buildActivity(CouponsForOrderActivity.class,
                new Intent().putExtra(CouponsForOrderActivity.INTENT_TOTAL_PRICE, "241.00")).setup().get();
        ListView list = (ListView) k.findViewById(R.id.coupon_order_listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // With a 241.00 total passed in, row 1 is expected to be refused with a toast while the
        // screen stays open.
        tap(list, 1);
        TestSupport.waitFor(() -> "总额不够不能使用该优惠券".equals(TestSupport.toast()));
        assertFalse(k.isFinishing());
    }

    @Test
    public void aDefaultAddressNotDeliveredToBlocksSubmit() {
        // Makes address 2 the only default before checkout.
        for (MallState.Address a : MallBackend.state().addresses) {
            a.isDefault = a.id.equals("2") ? "1" : "0";
        }
        ConfirmOrderActivity c = checkout();
        assertEquals("南京东路100号", text(c, R.id.goback_result_adr));
        // The toast on load and the one on submit differ only in a full-width versus ASCII
        // exclamation mark, so each wait matches just its own toast.
        TestSupport.waitFor(() -> "有商品在此收货地址无法送达！".equals(TestSupport.toast()));
        c.findViewById(R.id.order_submit).performClick();
        TestSupport.waitFor(() -> "有商品在此收货地址无法送达!".equals(TestSupport.toast()));
        // Nothing is ordered: the order count is still the seeded one, both cart lines remain and
        // no screen is started.
        assertEquals(MallState.load().orders.size(), MallBackend.state().orders.size());
        assertEquals(2, MallBackend.state().cart("10001").size());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void anEmptyInvoiceTitleStopsAtItsToast() {
        // Built without an intent, with the title field left empty.
        BillStyleActivity b = Robolectric.buildActivity(BillStyleActivity.class).setup().get();
        b.findViewById(R.id.pay_btn_ok).performClick();
        TestSupport.waitFor(() -> "请输入发票明细".equals(TestSupport.toast()));
        assertFalse(b.isFinishing());
    }
}
