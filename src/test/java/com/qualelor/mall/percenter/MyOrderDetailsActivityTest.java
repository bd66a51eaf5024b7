package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailsActivityTest {

    private MallState state;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
        state = MallBackend.state();
    }

    /** Taps the row of an order in My Orders and opens its details once they have come. */
    private static MyOrderDetailsActivity open(String code) {
        MyOrderActivity list = MyOrderActivityTest.open(7);
        int position = MyOrderActivityTest.codes(list).indexOf(code);
        ((ListView) list.findViewById(R.id.myorder_listView)).performItemClick(null, position, 0);
        MyOrderDetailsActivity d = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(d, R.id.details_orderId_txt).length() > 0);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String goods(MyOrderDetailsActivity d, int position) {
        ListView goods = (ListView) d.findViewById(R.id.details_listview);
        View row = goods.getAdapter().getView(position, null, goods);
        return MyOrderActivityTest.text(row, R.id.item_productName_txt) + " " + MyOrderActivityTest.text(row, R.id.item_producd_info_txt)
                + " " + MyOrderActivityTest.text(row, R.id.item_producd_Price_txt) + " " + MyOrderActivityTest.text(row, R.id.item_producd_count_txt)
                + (row.findViewById(R.id.look_gift_btn).getVisibility() == View.VISIBLE ? " 赠品" : "");
    }

    private static String[] money(MyOrderDetailsActivity d) {
        return new String[] {text(d, R.id.commodity_amount_txt), text(d, R.id.discount_amount_txt), text(d, R.id.order_totals_txt),
                text(d, R.id.total_price_Txt)};
    }

    /** Taps cancel, types the reason and confirms it. */
    private static void cancel(MyOrderDetailsActivity d, String reason) {
        d.findViewById(R.id.cancel_order_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt)).setText(reason);
        dialog.findViewById(R.id.ok).performClick();
    }

    private static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(TestSupport.toast()));
    }

    @Test
    public void aShippedOrderShowsItsParcelAndIsReceived() {
        MyOrderDetailsActivity d = open("D100008");
        assertEquals("待收货", text(d, R.id.details_pay_state_txt));
        assertEquals("订单号:D100007", text(d, R.id.details_orderId_txt));
        assertEquals("下单时间:2016-03-08 08:45:00", text(d, R.id.order_time_txt));
        assertEquals("张三 13800000000 河南省郑州市金水区花园路1号", text(d, R.id.consignee_name_txt) + " "
                + text(d, R.id.consignee_phone_txt) + " " + text(d, R.id.consignee_address_txt));
        assertEquals("禽鲜直供店", text(d, R.id.details_ShopName_txt));
        assertEquals("琵琶腿 1kg 规格:1kg  部位:琵琶腿 ¥19.90 X 1", goods(d, 0));
        assertEquals("鸡蛋 30枚 数量:30枚 ¥19.80 X 1", goods(d, 1));
        assertEquals("共2件商品 合计：¥39.70（含运费¥0.00）", text(d, R.id.details_total_txt));
        assertEquals("不开发票 在线支付", text(d, R.id.invoice_info_txt) + " " + text(d, R.id.payment_method_txt));
        assertEquals("[¥39.70, ¥0.00, ¥39.70, ¥39.70]", java.util.Arrays.toString(money(d)));
        assertEquals("顺丰速运 SF1000000008", text(d, R.id.wlgs_txt) + " " + text(d, R.id.ydhm_txt));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_ydhm).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.go_pay_layout).getVisibility());

        d.findViewById(R.id.confirm_receipt_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        toast("收货成功");
        assertEquals(31, state.order("D100008").orderStatus);
        assertEquals(31, state.order("D100007").orderStatus);
        assertEquals(true, d.isFinishing());
    }

    @Test
    public void aParentOrderShowsBothShopsGoesToPayAndIsCancelledWithAReason() {
        MyOrderDetailsActivity d = open("D100013");
        assertEquals("待付款", text(d, R.id.details_pay_state_txt));
        assertEquals("订单号:D100013", text(d, R.id.details_orderId_txt));
        assertEquals("鸡翅中 1kg 规格:1kg ¥35.00 X 1", goods(d, 0));
        assertEquals("酱鸭 整只 规格:整只 ¥45.00 X 1", goods(d, 1));
        assertEquals("普通发票: 郑州禽鲜贸易有限公司", text(d, R.id.invoice_info_txt));
        assertEquals("[¥80.00, ¥0.00, ¥80.00, ¥80.00]", java.util.Arrays.toString(money(d)));
        assertEquals(View.GONE, d.findViewById(R.id.ll_wlxx).getVisibility());

        d.findViewById(R.id.go_pay_btn).performClick();
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("D100013 80.00", pay.getStringExtra(PayActivity.INTENT_ACTIVITY_NAME) + " "
                + pay.getStringExtra(PayActivity.INTENT_ALLPRICE_NAME));

        cancel(d, "");
        toast("取消订单原因不能为空");
        assertEquals(0, state.order("D100013").orderStatus);
        cancel(d, "地址填错了");
        toast("取消订单成功");
        for (String code : new String[] {"D100013", "D100014", "D100015"}) {
            assertEquals(30, state.order(code).orderStatus);
            assertEquals("地址填错了", state.order(code).cancelRemark);
        }
    }

    @Test
    public void aCouponDiscountAndGiftShowAndAnOrderPaidOnDeliveryIsCancelledAlone() {
        MyOrderDetailsActivity d = open("D100004");
        assertEquals("待发货", text(d, R.id.details_pay_state_txt));
        assertEquals("鸭翅 5kg 规格:5kg ¥98.00 X 1 赠品", goods(d, 0));
        assertEquals("普通发票: 张三", text(d, R.id.invoice_info_txt));
        assertEquals("[¥98.00, ¥6.00, ¥92.00, ¥92.00]", java.util.Arrays.toString(money(d)));
        assertEquals(View.GONE, d.findViewById(R.id.bottom_layout).getVisibility());

        d = open("D100006");
        assertEquals("待发货", text(d, R.id.details_pay_state_txt));
        assertEquals("李四 北京市北京市朝阳区建国路88号", text(d, R.id.consignee_name_txt) + " " + text(d, R.id.consignee_address_txt));
        assertEquals("增值税发票 货到付款", text(d, R.id.invoice_info_txt) + " " + text(d, R.id.payment_method_txt));
        assertEquals(View.GONE, d.findViewById(R.id.go_pay_btn).getVisibility());
        assertNull(state.order("D100006").cancelRemark);
        cancel(d, "不需要了");
        toast("取消订单成功");
        assertEquals(30, state.order("D100006").orderStatus);
        assertEquals("不需要了", state.order("D100006").cancelRemark);
        assertEquals(30, state.order("D100005").orderStatus);
    }
}
