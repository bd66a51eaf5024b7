/*
 * Exercises My Orders and order details on the orders MallBackend seeds for account 10001. open
 * waits until the list adapter holds an expected number of orders, and codes reads their order
 * codes. row builds a fresh row view from an adapter, and text joins the texts of chosen
 * TextViews. details opens the list, taps the row of a code and builds MyOrderDetailsActivity from
 * the intent it started. Tests edit MallState orders and failures before opening a screen, then
 * check orderStatus and cancelRemark after cancel or receipt.
 */
package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.pullview.PullToRefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;
import mallbackend.MallState;

/** My Orders and the order details, on the stand-in's orders of the test account. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    /**
     * The same MallState the backend serves, so edits here show up in later replies, and the app's
     * changes are visible here.
     */
    private MallState state;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
        state = MallBackend.state();
    }

    private static MyOrderActivity open(int rows) {
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // Polls until the asynchronous load leaves exactly rows orders; a different count keeps
        // waiting until TestSupport gives up.
        TestSupport.waitFor(() -> codes(a).size() == rows);
        return a;
    }

    private static List<String> codes(MyOrderActivity a) {
        AdapterView<?> list = a.findViewById(R.id.myorder_listView);
        List<String> codes = new ArrayList<String>();
        // Every adapter item is cast to OrderBean, so the list must be backed by OrderBean
        // objects.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((OrderBean) list.getAdapter().getItem(i)).getOrderCode());
        }
        return codes;
    }

    /** Row position of a list (or tab strip), as its adapter makes it. */
    private static View row(Activity a, int list, int position) {
        AdapterView<?> v = a.findViewById(list);
        // A null convertView makes the adapter build a new row, so its texts belong to the item at
        // position even if the list was never laid out.
        return v.getAdapter().getView(position, null, v);
    }

    /** The texts of the views ids under v, joined by spaces. */
    private static String text(View v, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(((TextView) v.findViewById(id)).getText().toString());
        }
        // An empty text still adds a separator. An empty shop name therefore yields a leading
        // space, as in the first row of My Orders.
        return String.join(" ", texts);
    }

    private static String text(Activity a, int... ids) {
        // Searching from the decor view finds ids anywhere in the window.
        return text(a.getWindow().getDecorView(), ids);
    }

    private static Intent started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the row of an order in My Orders and opens its details once they have come. */
    private static MyOrderDetailsActivity details(String code) {
        // Assumes the seeded account lists seven orders on the all-orders tab. indexOf(code) turns
        // the code into the row position to tap.
        MyOrderActivity list = open(7);
        ((ListView) list.findViewById(R.id.myorder_listView)).performItemClick(null, codes(list).indexOf(code), 0);
        MyOrderDetailsActivity d = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                started(list, MyOrderDetailsActivity.class)).setup().get();
        // The order number is empty until the details reply arrives, so a non-empty number marks
        // the screen as loaded.
        TestSupport.waitFor(() -> text(d, R.id.details_orderId_txt).length() > 0);
        return d;
    }

    private static String goods(MyOrderDetailsActivity d, int position) {
        View row = row(d, R.id.details_listview, position);
        return text(row, R.id.item_productName_txt, R.id.item_producd_info_txt, R.id.item_producd_Price_txt,
                R.id.item_producd_count_txt) + (row.findViewById(R.id.look_gift_btn).getVisibility() == View.VISIBLE ? " 赠品" : "");
    }

    /**
     * Goods amount, discount, order total and amount to pay. For D100004 they read ¥98.00 ¥6.00
     * ¥92.00 ¥92.00, since 98.00 − 6.00 = 92.00.
     */
    private static final int[] MONEY = {R.id.commodity_amount_txt, R.id.discount_amount_txt, R.id.order_totals_txt, R.id.total_price_Txt};

    private static void cancel(MyOrderDetailsActivity d, String reason, String toast) {
        // The reason goes into the latest dialog before OK. The wait ends only on the expected
        // toast, which may be a refusal.
        d.findViewById(R.id.cancel_order_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt)).setText(reason);
        dialog.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> toast.equals(TestSupport.toast()));
    }

    @Test
    public void ordersAreListedByStatusTabAndLeadToDetailsAndPay() {
        // The two-shop order awaiting payment is one row under its own code; the others are their sub-orders.
        MyOrderActivity a = open(7);
        // Newest first, with higher codes earlier. D100013 is the parent of the two-shop order,
        // while the single-shop orders appear as their sub-orders.
        assertEquals(List.of("D100013", "D100012", "D100010", "D100008", "D100006", "D100004", "D100002"), codes(a));
        // The row of the two-shop order has no single shop name, so the joined text starts with a
        // space.
        assertEquals(" 待付款 共2件商品 合计：¥80.00（含运费¥0.00） 订单号：D100013", text(row(a, R.id.myorder_listView, 0),
                R.id.item_ShopName_txt, R.id.item_pay_type_txt, R.id.item_total_txt, R.id.item_orderId_txt));
        // The row of D100008 shows order number D100007. The receipt test moves both to status 31.
        assertEquals("禽鲜直供店 待收货 订单号：D100007", text(row(a, R.id.myorder_listView, 3),
                R.id.item_ShopName_txt, R.id.item_pay_type_txt, R.id.item_orderId_txt));
        // Each entry holds a tab title followed by the codes that tab must list. Tab positions 1
        // to 5 are tapped in turn.
        String[][] tabs = {{"待付款", "D100013", "D100002"}, {"待发货", "D100006", "D100004"}, {"待收货", "D100008"},
                {"已完成", "D100010"}, {"已取消", "D100012"}};
        AdapterView<?> strip = a.findViewById(R.id.myorder_gallery);
        for (int t = 1; t <= tabs.length; t++) {
            strip.performItemClick(null, t, t);
            assertEquals(tabs[t - 1][0], ((TextView) row(a, R.id.myorder_gallery, t)).getText().toString());
            assertEquals(List.of(tabs[t - 1]).subList(1, tabs[t - 1].length), codes(a));
            for (int i = 0; i < codes(a).size(); i++) {
                View row = row(a, R.id.myorder_listView, i);
                assertEquals(tabs[t - 1][0], text(row, R.id.item_pay_type_txt));
                // Only the first tab, the unpaid one, shows the go-pay button on its rows.
                assertEquals(t == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.gopay_btn).getVisibility());
            }
        }
        // 待付款: go pay on the single-shop order pays its sub-order; a tap on the row opens its details.
        strip.performItemClick(null, 1, 1);
        // Row 1 of the unpaid tab is D100002. Its go-pay button must pass that code and 65.60 to
        // PayActivity.
        row(a, R.id.myorder_listView, 1).findViewById(R.id.gopay_btn).performClick();
        Intent pay = started(a, PayActivity.class);
        assertEquals("D100002 65.60", pay.getStringExtra(PayActivity.INTENT_ACTIVITY_NAME) + " " + pay.getStringExtra(PayActivity.INTENT_ALLPRICE_NAME));
        ((ListView) a.findViewById(R.id.myorder_listView)).performItemClick(null, 1, 0);
        OrderBean order = started(a, MyOrderDetailsActivity.class).getParcelableExtra(MyOrderDetailsActivity.INTENT_NAME_ORDER);
        assertEquals("D100002", order.getOrderCode());
    }

    @Test
    public void pullingUpLoadsTheNextPageOfThirtyOrders() {
        // 24 newer completed orders: the first page holds 30 of the 31, the oldest comes with the next.
        for (int i = 0; i < 24; i++) {
            MallState.Order p = state.newOrder("10001");
            state.orders.add(p);
            MallState.Order son = state.newOrder("10001");
            p.sons.add(son);
            p.parentCode = son.parentCode = p.orderCode;
            p.orderStatus = son.orderStatus = 31;
            son.lines.addAll(state.order("D100010").lines);
            son.orderOldPrice = son.orderPrePrice = son.orderPrice = BigDecimal.ONE;
        }
        MyOrderActivity a = open(30);
        // Index 29 is the last row of the first page, leaving the oldest order, D100002, for the
        // next page.
        assertEquals("D100004", codes(a).get(29));
        // Calls the pull-up callback directly, as if the user had pulled the list.
        a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        TestSupport.waitFor(() -> codes(a).size() == 31);
        assertEquals("D100002", codes(a).get(30));
    }

    @Test
    public void anAccountWithoutOrdersSeesTheEmptyView() {
        // Removes every order of account 10001, so the list must show its empty layout.
        state.orders.removeIf(o -> o.userId.equals("10001"));
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.order_empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aShippedOrderShowsItsParcelAndIsReceived() {
        MyOrderDetailsActivity d = details("D100008");
        assertEquals("待收货 订单号:D100007 下单时间:2016-03-08 08:45:00", text(d, R.id.details_pay_state_txt, R.id.details_orderId_txt, R.id.order_time_txt));
        assertEquals("张三 13800000000 河南省郑州市金水区花园路1号 禽鲜直供店", text(d, R.id.consignee_name_txt, R.id.consignee_phone_txt,
                R.id.consignee_address_txt, R.id.details_ShopName_txt));
        assertEquals("琵琶腿 1kg 规格:1kg  部位:琵琶腿 ¥19.90 X 1", goods(d, 0));
        assertEquals("鸡蛋 30枚 数量:30枚 ¥19.80 X 1", goods(d, 1));
        assertEquals("共2件商品 合计：¥39.70（含运费¥0.00） 不开发票 在线支付", text(d, R.id.details_total_txt, R.id.invoice_info_txt, R.id.payment_method_txt));
        // No discount, so every money field is 19.90 + 19.80 = 39.70.
        assertEquals("¥39.70 ¥0.00 ¥39.70 ¥39.70", text(d, MONEY));
        // A shipped order shows its courier and tracking number, while the go-pay area stays
        // hidden.
        assertEquals("顺丰速运 SF1000000008", text(d, R.id.wlgs_txt, R.id.ydhm_txt));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_ydhm).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.go_pay_layout).getVisibility());

        d.findViewById(R.id.confirm_receipt_btn).performClick();
        // Confirms in the dialog. The receipt must reach both the sub-order and D100007, and both
        // become 31.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> "收货成功".equals(TestSupport.toast()) && d.isFinishing());
        assertEquals(31, state.order("D100008").orderStatus);
        assertEquals(31, state.order("D100007").orderStatus);
    }

    @Test
    public void aParentOrderShowsBothShopsGoesToPayAndIsCancelledWithAReason() {
        MyOrderDetailsActivity d = details("D100013");
        assertEquals("待付款 订单号:D100013 普通发票: 郑州禽鲜贸易有限公司", text(d, R.id.details_pay_state_txt, R.id.details_orderId_txt, R.id.invoice_info_txt));
        assertEquals("鸡翅中 1kg 规格:1kg ¥35.00 X 1", goods(d, 0));
        assertEquals("酱鸭 整只 规格:整只 ¥45.00 X 1", goods(d, 1));
        // 35.00 + 45.00 = 80.00 across the two shops, with no discount.
        assertEquals("¥80.00 ¥0.00 ¥80.00 ¥80.00", text(d, MONEY));
        // An unpaid order has no logistics section.
        assertEquals(View.GONE, d.findViewById(R.id.ll_wlxx).getVisibility());
        d.findViewById(R.id.go_pay_btn).performClick();
        Intent pay = started(d, PayActivity.class);
        assertEquals("D100013 80.00", pay.getStringExtra(PayActivity.INTENT_ACTIVITY_NAME) + " " + pay.getStringExtra(PayActivity.INTENT_ALLPRICE_NAME));

        // An empty reason is refused, and the order keeps status 0.
        cancel(d, "", "取消订单原因不能为空");
        assertEquals(0, state.order("D100013").orderStatus);
        cancel(d, "地址填错了", "取消订单成功");
        // Cancelling the parent sets status 30 and the same reason on it and on both sub-orders.
        for (String code : new String[] {"D100013", "D100014", "D100015"}) {
            assertEquals("30 地址填错了", state.order(code).orderStatus + " " + state.order(code).cancelRemark);
        }
    }

    @Test
    public void aParentOrderAwaitingReceiptIsReceivedWholeAndAFailedRequestSaysSo() {
        for (String code : new String[] {"D100013", "D100014", "D100015"}) {
            // Status 2 on the parent and both sub-orders, which details must show as 待收货.
            state.order(code).orderStatus = 2;
        }
        // The OrderBean is built by hand, with parentStatus "1" and the parent code equal to its
        // own code, and passed as the intent extra.
        OrderBean order = new OrderBean();
        order.setParentStatus("1");
        order.setParentCode("D100013");
        order.setOrderCode("D100013");
        MyOrderDetailsActivity d = Robolectric.buildActivity(MyOrderDetailsActivity.class, new Intent()
                .putExtra(MyOrderDetailsActivity.INTENT_NAME_ORDER, order)).setup().get();
        TestSupport.waitFor(() -> "待收货".equals(text(d, R.id.details_pay_state_txt)));
        // A 500 on the receipt request must give the network toast and close the dialog. After
        // clearing failures the retry succeeds, and all three orders reach 31.
        state.failures.put("/order/deliverer_order_send_do.json", 500);
        d.findViewById(R.id.confirm_receipt_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> "网络连接失败，请检查网络".equals(TestSupport.toast()) && !ShadowDialog.getLatestDialog().isShowing());
        state.failures.clear();
        d.findViewById(R.id.confirm_receipt_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> "收货成功".equals(TestSupport.toast()) && d.isFinishing());
        for (String code : new String[] {"D100013", "D100014", "D100015"}) {
            assertEquals(31, state.order(code).orderStatus);
        }
    }

    @Test
    public void aCouponDiscountAndGiftShowAndAnOrderPaidOnDeliveryIsCancelledAlone() {
        MyOrderDetailsActivity d = details("D100004");
        // D100004 carries a gift and a 6.00 coupon discount. It is not cancellable from here, so
        // its bottom bar is hidden.
        assertEquals("待发货 普通发票: 张三", text(d, R.id.details_pay_state_txt, R.id.invoice_info_txt));
        assertEquals("鸭翅 5kg 规格:5kg ¥98.00 X 1 赠品", goods(d, 0));
        assertEquals("¥98.00 ¥6.00 ¥92.00 ¥92.00", text(d, MONEY));
        assertEquals(View.GONE, d.findViewById(R.id.bottom_layout).getVisibility());

        MyOrderDetailsActivity cod = details("D100006");
        // A cash-on-delivery order has no go-pay button. Cancelling it sets D100006 and D100005 to
        // 30, but the reason is checked only on D100006.
        assertEquals("待发货 李四 北京市北京市朝阳区建国路88号 增值税发票 货到付款", text(cod, R.id.details_pay_state_txt,
                R.id.consignee_name_txt, R.id.consignee_address_txt, R.id.invoice_info_txt, R.id.payment_method_txt));
        assertEquals(View.GONE, cod.findViewById(R.id.go_pay_btn).getVisibility());
        cancel(cod, "不需要了", "取消订单成功");
        assertEquals("30 不需要了", state.order("D100006").orderStatus + " " + state.order("D100006").cancelRemark);
        assertEquals(30, state.order("D100005").orderStatus);
    }
}
