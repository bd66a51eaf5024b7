package com.qualelor.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.server.UploadItemService;
import com.qualelor.mall.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;
import mallbackend.MallState;

/** A tall screen, so that every row of a cart is laid out at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartFragmentTest {

    private static ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The main screen (with its upload service bound, as Android would) on the cart tab, once it shows n goods rows. */
    public static MainActivity openCart(int n) {
        UploadItemService service = Robolectric.buildService(UploadItemService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadItemService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_cart).performClick();
        TestSupport.waitFor(() -> views(main, R.id.tv_desc_info).size() == n);
        TestSupport.advance(100);
        return main;
    }

    /** The goods row of the cart showing this name. */
    public static View row(MainActivity main, String name) {
        for (View v : views(main, R.id.tv_desc_info)) {
            if (text(v).equals(name)) {
                while (!(v.getParent() instanceof ListView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static List<View> views(MainActivity main, int id) {
        List<View> found = new ArrayList<View>();
        collect(main.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String total(MainActivity main) {
        return text(main.findViewById(R.id.tv_bottom_total_price));
    }

    private static String badge(MainActivity main) {
        View b = main.findViewById(R.id.cart_count_txt);
        return b.getVisibility() == View.VISIBLE ? text(b) : "";
    }

    private static int num(String goodsInfoId) {
        for (MallState.CartLine line : MallBackend.state().cart("10001")) {
            if (line.goodsInfoId.equals(goodsInfoId)) {
                return line.goodsNum;
            }
        }
        return 0;
    }

    /** Edit mode, the named rows ticked, delete, and the confirm dialog's OK. */
    private static void delete(MainActivity main, String name) {
        main.findViewById(R.id.cart_title_edit_right).performClick();
        TestSupport.advance(100);
        row(main, name).findViewById(R.id.iv_btn_gx2).performClick();
        main.findViewById(R.id.tv_cart_btn1).performClick();
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void loggedInCartShowsShopsGiftsCouponsAndTheSelectedTotal() {
        MallState s = MallBackend.state();
        s.addToCart("10001", "1042", 2);
        s.addToCart("10001", "1011", 1);
        s.addToCart("10001", "1121", 1);
        TestSupport.login();
        MainActivity main = openCart(3);

        List<String> shops = new ArrayList<String>();
        for (View v : views(main, R.id.item_ShopName)) {
            shops.add(text(v));
        }
        Collections.sort(shops);
        assertEquals("[好味熟食店, 禽鲜直供店]", shops.toString());
        assertEquals("赠品：鸭血 500g", text(row(main, "鸭翅 5kg").findViewById(R.id.gift_item_name_txt)));
        assertEquals(2, views(main, R.id.item_coupons).size());
        assertEquals("总计：¥273.80", total(main));
        assertEquals("4", badge(main));

        row(main, "酱鸭 整只").findViewById(R.id.iv_btn_gx2).performClick();
        assertEquals("总计：¥228.80", total(main));
        main.findViewById(R.id.ll_iv_bottom_left_click).performClick();
        assertEquals("总计：¥273.80", total(main));
    }

    @Test
    public void plusMinusAndTypedQuantityChangeTheStandInsCartAndTheBadge() {
        MallState s = MallBackend.state();
        s.addToCart("10001", "1011", 1);
        s.addToCart("10001", "1121", 1);
        TestSupport.login();
        MainActivity main = openCart(2);

        row(main, "白条鸭 2.0kg").findViewById(R.id.cart_acountbox_add).performClick();
        TestSupport.waitFor(() -> num("1011") == 2 && badge(main).equals("3"));
        row(main, "白条鸭 2.0kg").findViewById(R.id.cart_acountbox_sub).performClick();
        TestSupport.waitFor(() -> num("1011") == 1 && badge(main).equals("2"));

        row(main, "酱鸭 整只").findViewById(R.id.et_goods_count).performClick();
        ((EditText) DialogUtils.dialog.findViewById(R.id.et_goods_count1)).setText("5");
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> num("1121") == 5 && badge(main).equals("6"));
        assertEquals("总计：¥257.80", total(main));
    }

    @Test
    public void editModeDeletesTheTickedRowsFromTheStandInsCart() {
        MallState s = MallBackend.state();
        s.addToCart("10001", "1011", 1);
        s.addToCart("10001", "1121", 1);
        TestSupport.login();
        MainActivity main = openCart(2);

        delete(main, "酱鸭 整只");
        TestSupport.waitFor(() -> views(main, R.id.tv_desc_info).size() == 1);
        assertEquals(1, s.cart("10001").size());
        assertEquals("1011", s.cart("10001").get(0).goodsInfoId);
        assertEquals("1", badge(main));
    }

    @Test
    public void aShopCouponIsClaimedOnceThenSaysAlreadyClaimed() {
        MallBackend.state().addToCart("10001", "1121", 1);
        TestSupport.login();
        MainActivity main = openCart(1);

        views(main, R.id.item_coupons).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.coupon_dialog_listview);
        View card = list.getAdapter().getView(0, null, list).findViewById(R.id.ll_coupons);
        card.performClick();
        TestSupport.waitFor(() -> "领取优惠券成功".equals(TestSupport.toast()));
        assertNotNull(MallBackend.state().couponCode("10001", "3"));
        card.performClick();
        TestSupport.waitFor(() -> "优惠券已领取".equals(TestSupport.toast()));
        assertEquals(1, MallBackend.state().reciveNum("3"));
    }

    @Test
    public void loggedOutCartIsTheLocalOneAndCheckoutAsksForLoginThenComesBack() {
        for (String[] g : new String[][] {{"1011", "白条鸭 2.0kg", "32.80"}, {"1121", "酱鸭 整只", "45.00"}}) {
            GoodsBean b = new GoodsBean();
            b.setGoods_id(g[0]);
            b.setProductName(g[1]);
            b.setNewPrice(g[2]);
            b.setShopName(g[0].equals("1011") ? "禽鲜直供店" : "好味熟食店");
            b.setGoodsInfoStock("100");
            b.setInitCount(1);
            b.setCount(1);
            b.setGoodsDBType(1);
            b.setIsSelect(true);
            DBCollectionManager.getInstance().create(b);
        }
        MainActivity main = openCart(2);
        assertEquals("总计：¥77.80", total(main));

        row(main, "白条鸭 2.0kg").findViewById(R.id.cart_acountbox_add).performClick();
        assertEquals(2, DBCollectionManager.getInstance().findAll(1).get(1).getCount());
        TestSupport.waitFor(() -> badge(main).equals("3"));
        delete(main, "酱鸭 整只");
        TestSupport.waitFor(() -> views(main, R.id.tv_desc_info).size() == 1);
        assertEquals(1, DBCollectionManager.getInstance().findAll(1).size());
        assertTrue(MallBackend.state().cart("10001").isEmpty());

        main.findViewById(R.id.cart_title_edit_right).performClick();
        main.findViewById(R.id.tv_cart_btn).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra(LoginActivity.INTENT_NAME, 0));

        controller.pause();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(TestSupport.MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.tv_btn_login).performClick();
        TestSupport.waitFor(() -> activity.isFinishing() && num("1011") == 2);
        controller.resume();
        TestSupport.waitFor(() -> views(main, R.id.tv_desc_info).size() == 1 && num("1011") == 2);
        assertEquals("白条鸭 2.0kg", text(views(main, R.id.tv_desc_info).get(0)));
    }
}
