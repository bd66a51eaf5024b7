package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.pullview.PullToRefreshLayout;
import com.qualelor.mall.view.HorizontalListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
    }

    /** My Orders with the user's first page loaded (rows rows). */
    static MyOrderActivity open(int rows) {
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.myorder_listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
        return a;
    }

    /** The orderCodes of the rows shown. */
    static List<String> codes(MyOrderActivity a) {
        ListView list = (ListView) a.findViewById(R.id.myorder_listView);
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((OrderBean) list.getAdapter().getItem(i)).getOrderCode());
        }
        return codes;
    }

    static View row(MyOrderActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.myorder_listView);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void tab(MyOrderActivity a, int position) {
        HorizontalListView tabs = (HorizontalListView) a.findViewById(R.id.myorder_gallery);
        tabs.performItemClick(tabs.getAdapter().getView(position, null, tabs), position, position);
    }

    @Test
    public void ordersAreListedByStatusTabPagedAndLeadToDetailsAndPay() {
        // The two-shop order awaiting payment is one row under its own code; the others are their sub-orders.
        MyOrderActivity a = open(7);
        assertEquals(List.of("D100013", "D100012", "D100010", "D100008", "D100006", "D100004", "D100002"), codes(a));
        View parent = row(a, 0);
        assertEquals("待付款", text(parent, R.id.item_pay_type_txt));
        assertEquals("共2件商品 合计：¥80.00（含运费¥0.00）", text(parent, R.id.item_total_txt));
        assertEquals("订单号：D100013", text(parent, R.id.item_orderId_txt));
        View shipped = row(a, 3);
        assertEquals("禽鲜直供店", text(shipped, R.id.item_ShopName_txt));
        assertEquals("待收货", text(shipped, R.id.item_pay_type_txt));
        assertEquals("订单号：D100007", text(shipped, R.id.item_orderId_txt));
        assertEquals(View.GONE, shipped.findViewById(R.id.gopay_btn).getVisibility());

        HorizontalListView tabs = (HorizontalListView) a.findViewById(R.id.myorder_gallery);
        String[][] expected = {{"待付款", "D100013", "D100002"}, {"待发货", "D100006", "D100004"}, {"待收货", "D100008"},
                {"已完成", "D100010"}, {"已取消", "D100012"}};
        for (int t = 0; t < expected.length; t++) {
            tab(a, t + 1);
            assertEquals(expected[t][0], ((TextView) tabs.getAdapter().getView(t + 1, null, tabs)).getText().toString());
            assertEquals(List.of(expected[t]).subList(1, expected[t].length), codes(a));
            for (int i = 0; i < codes(a).size(); i++) {
                assertEquals(expected[t][0], text(row(a, i), R.id.item_pay_type_txt));
            }
        }

        // 待付款: go pay on the single-shop order pays its sub-order; a tap on the row opens its details.
        tab(a, 1);
        View unpaid = row(a, 1);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.gopay_btn).getVisibility());
        unpaid.findViewById(R.id.gopay_btn).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("D100002", pay.getStringExtra(PayActivity.INTENT_ACTIVITY_NAME));
        assertEquals("65.60", pay.getStringExtra(PayActivity.INTENT_ALLPRICE_NAME));
        ListView list = (ListView) a.findViewById(R.id.myorder_listView);
        list.performItemClick(unpaid, 1, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("D100002", ((OrderBean) details.getParcelableExtra("Order_Code_Name_order")).getOrderCode());
    }

    @Test
    public void pullingUpLoadsTheNextPageOfThirtyOrders() {
        // 24 newer completed orders: the first page holds 30 of the 31, the oldest comes with the next.
        MallState s = MallBackend.state();
        MallState.Order model = s.order("D100010");
        for (int i = 0; i < 24; i++) {
            MallState.Order p = s.newOrder("10001");
            s.orders.add(p);
            MallState.Order son = s.newOrder("10001");
            p.sons.add(son);
            p.parentCode = son.parentCode = p.orderCode;
            p.orderStatus = son.orderStatus = 31;
            son.lines.addAll(model.lines);
            son.orderOldPrice = son.orderPrePrice = son.orderPrice = BigDecimal.ONE;
        }
        MyOrderActivity a = open(30);
        assertEquals("D100004", codes(a).get(29));
        a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        TestSupport.waitFor(() -> codes(a).size() == 31);
        assertEquals("D100002", codes(a).get(30));
    }
}
