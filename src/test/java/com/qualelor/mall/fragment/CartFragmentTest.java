/*
 * Tests the cart tab of MainActivity, and the standalone MyCartActivity, on a tall screen. When
 * logged in, the cart is held by MallBackend for user 10001; when logged out, it is held locally
 * by DBCollectionManager as type 1 goods. openCart sets the static controller and activity that
 * every helper reads, so it must run before row, views, total or badge. Rows are found by walking
 * the shown view tree for description text views and climbing up to the ListView's child.
 * Server-side quantities are read through num, and failing endpoints are set in the backend's
 * failures map.
 */
package com.qualelor.mall.fragment;

import static com.qualelor.mall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.qualelor.mall.percenter.MyCartActivity;
import com.qualelor.mall.utils.DialogUtils;

import java.util.ArrayList;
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

/** A tall screen, so that every row of a cart is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartFragmentTest {

    /**
     * Static and reassigned by each openCart call, so they always refer to the main screen opened
     * last.
     */
    private static ActivityController<MainActivity> controller;
    private static MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The main screen on the cart tab, once it shows n goods rows. */
    public static MainActivity openCart(int n) {
        // Waits until exactly n description rows are shown, then advances TestSupport's clock by
        // 100 before returning; n = 0 suits an empty cart.
        controller = TestSupport.main();
        main = controller.get();
        main.findViewById(R.id.main_tab_cart).performClick();
        waitFor(() -> views(R.id.tv_desc_info).size() == n);
        TestSupport.advance(100);
        return main;
    }

    /** A control of the goods row that shows this name. */
    private static View row(String name, int id) {
        // Starts at the description view whose text equals name and climbs parents until the next
        // parent is the ListView, which gives the whole row; the control is then looked up inside
        // that row. Throws AssertionError when no shown row has that name.
        for (View v : views(R.id.tv_desc_info)) {
            if (text(v).equals(name)) {
                while (!(v.getParent() instanceof ListView)) {
                    v = (View) v.getParent();
                }
                return v.findViewById(id);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<View> views(int id) {
        List<View> found = new ArrayList<View>();
        collect(main.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // A depth-first walk that keeps only views that have this id and are isShown, so views in
        // hidden tabs or gone containers are skipped; only ViewGroups are descended into.
        if (v.getId() == id && v.isShown()) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String total() {
        return text(main.findViewById(R.id.tv_bottom_total_price));
    }

    private static String badge() {
        View b = main.findViewById(R.id.cart_count_txt);
        // A hidden badge yields an empty string, so it never equals a count.
        return b.getVisibility() == View.VISIBLE ? text(b) : "";
    }

    private static int num(String goodsInfoId) {
        // Quantity of this goods in user 10001's backend cart, or 0 when the cart has no line for
        // it.
        for (MallState.CartLine line : MallBackend.state().cart("10001")) {
            if (line.goodsInfoId.equals(goodsInfoId)) {
                return line.goodsNum;
            }
        }
        return 0;
    }

    /** Edit mode, the named row ticked, delete, and OK in the confirm dialog; back to one row. */
    private static void delete(String name) {
        // Ends by waiting for exactly one row, so it only fits a cart of two rows.
        main.findViewById(R.id.cart_title_edit_right).performClick();
        TestSupport.advance(100);
        row(name, R.id.iv_btn_gx2).performClick();
        main.findViewById(R.id.tv_cart_btn1).performClick();
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> views(R.id.tv_desc_info).size() == 1);
    }

    private static void cart(String... goodsInfoIds) {
        // Each id is added with quantity 1 before logging in, so a repeated id becomes one line of
        // quantity 2.
        for (String id : goodsInfoIds) {
            MallBackend.state().addToCart("10001", id, 1);
        }
        TestSupport.login();
    }

    @Test
    public void loggedInCartShowsShopsGiftsCouponsAndTheSelectedTotal() {
        // 1042 twice gives three distinct rows; the badge counts quantities, so 2 + 1 + 1 = 4.
        cart("1042", "1042", "1011", "1121");
        openCart(3);
        List<String> shops = new ArrayList<String>();
        for (View v : views(R.id.item_ShopName)) {
            shops.add(text(v));
        }
        assertEquals(2, shops.size());
        assertTrue(shops.contains("好味熟食店") && shops.contains("禽鲜直供店"));
        assertEquals("赠品：鸭血 500g", text(row("鸭翅 5kg", R.id.gift_item_name_txt)));
        assertEquals(2, views(R.id.item_coupons).size());
        // All rows are selected. Unticking 酱鸭 gives 228.80, so that row is worth 273.80 − 228.80 =
        // 45.00.
        assertEquals("总计：¥273.80", total());
        assertEquals("4", badge());
        assertEquals(View.VISIBLE, row("鸭翅 5kg", R.id.ziying_img).getVisibility());
        assertEquals(View.GONE, row("酱鸭 整只", R.id.ziying_img).getVisibility());

        row("酱鸭 整只", R.id.iv_btn_gx2).performClick();
        assertEquals("总计：¥228.80", total());
        // The bottom-left control ticks every row again and restores 273.80.
        main.findViewById(R.id.ll_iv_bottom_left_click).performClick();
        assertEquals("总计：¥273.80", total());
    }

    @Test
    public void backArrowIsHiddenOnTheMainTabAndClosesTheCartScreen() {
        // On the main tab the back arrow is GONE, while MyCartActivity shows it and finishes when
        // it is tapped.
        openCart(0);
        assertEquals(View.GONE, main.findViewById(R.id.image_left).getVisibility());
        MyCartActivity cart = Robolectric.buildActivity(MyCartActivity.class).setup().get();
        View back = cart.findViewById(R.id.image_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void plusMinusAndTypedQuantityChangeTheStandInsCartAndTheBadge() {
        cart("1011", "1121");
        openCart(2);
        row("白条鸭 2.0kg", R.id.cart_acountbox_add).performClick();
        // Each plus or minus is saved to the backend, so the test waits for the server quantity
        // and the badge together; typing 5 for 酱鸭 gives a badge of 1 + 5 = 6.
        waitFor(() -> num("1011") == 2 && badge().equals("3"));
        row("白条鸭 2.0kg", R.id.cart_acountbox_sub).performClick();
        waitFor(() -> num("1011") == 1 && badge().equals("2"));
        row("酱鸭 整只", R.id.et_goods_count).performClick();
        ((EditText) DialogUtils.dialog.findViewById(R.id.et_goods_count1)).setText("5");
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> num("1121") == 5 && badge().equals("6"));
        // 32.80 + 5 × 45.00 = 257.80.
        assertEquals("总计：¥257.80", total());
    }

    @Test
    public void editModeDeletesTheTickedRowsFromTheStandInsCart() {
        cart("1011", "1121");
        openCart(2);
        delete("酱鸭 整只");
        // The deleted line is gone from the backend cart, and 1011 keeps quantity 1.
        assertEquals(1, MallBackend.state().cart("10001").size());
        assertEquals(1, num("1011"));
        assertEquals("1", badge());
    }

    @Test
    public void aShopCouponIsClaimedOnceThenSaysAlreadyClaimed() {
        cart("1121");
        openCart(1);
        // The first shop coupon entry opens a dialog whose first card is clicked twice; the second
        // click must report the coupon as already claimed instead of claiming it again.
        views(R.id.item_coupons).get(0).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_dialog_listview);
        View card = list.getAdapter().getView(0, null, list).findViewById(R.id.ll_coupons);
        card.performClick();
        waitFor(() -> "领取优惠券成功".equals(TestSupport.toast()));
        assertNotNull(MallBackend.state().couponCode("10001", "3"));
        card.performClick();
        waitFor(() -> "优惠券已领取".equals(TestSupport.toast()));
        // reciveNum for coupon 3 stays at 1 after both clicks.
        assertEquals(1, MallBackend.state().reciveNum("3"));
    }

    @Test
    public void failedCartRequestsHideTheSpinnerAndLeaveCheckoutUsable() {
        cart("1011");
        openCart(1);
        // The save endpoint answers 500; the plus button becoming clickable again shows that the
        // failure path re-enables it and leaves no spinner shown.
        MallBackend.state().failures.put("/shopping/saveShoppingCart.json", 500);
        View add = row("白条鸭 2.0kg", R.id.cart_acountbox_add);
        add.performClick();
        waitFor(add::isClickable);
        assertTrue(views(R.id.progressBar).isEmpty());

        // An emptied backend cart makes checkout fail, and the checkout button must still be
        // clickable afterwards.
        MallBackend.state().cart("10001").clear();
        main.findViewById(R.id.tv_cart_btn).performClick();
        waitFor(() -> "结算失败".equals(TestSupport.toast()));
        assertTrue(views(R.id.progressBar).isEmpty());
        assertTrue(main.findViewById(R.id.tv_cart_btn).isClickable());

        MallBackend.state().failures.put("/shopping/findShoppingCartList.json", 500);
        // With the list endpoint failing, a pause and resume must still end with checkout
        // clickable and no spinner.
        controller.pause().resume();
        waitFor(() -> main.findViewById(R.id.tv_cart_btn).isClickable());
        assertTrue(views(R.id.progressBar).isEmpty());
    }

    /** Goods in the logged-out (local) cart: {goodsInfoId, name, price, shop, stock} each. */
    private static void local(String[]... goods) {
        // Stored as type 1, which findAll(1) reads back, with an initial count and a count of 1,
        // and ticked.
        for (String[] g : goods) {
            GoodsBean b = new GoodsBean();
            b.setGoods_id(g[0]);
            b.setProductName(g[1]);
            b.setNewPrice(g[2]);
            b.setShopName(g[3]);
            b.setGoodsInfoStock(g[4]);
            b.setInitCount(1);
            b.setCount(1);
            b.setGoodsDBType(1);
            b.setIsSelect(true);
            DBCollectionManager.getInstance().create(b);
        }
    }

    @Test
    public void aRowWithNoStockFigureIsDrawnAndTakesOnlyATypedNumberThatFits() {
        local(new String[] {"1011", "白条鸭 2.0kg", "32.80", "禽鲜直供店", ""});
        openCart(1);
        // An empty stock string leaves the remaining-stock view INVISIBLE.
        assertEquals(View.INVISIBLE, row("白条鸭 2.0kg", R.id.remaining_goods_count).getVisibility());
        row("白条鸭 2.0kg", R.id.et_goods_count).performClick();
        ((EditText) DialogUtils.dialog.findViewById(R.id.et_goods_count1)).setText("12345678901");
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> "请输入数量".equals(TestSupport.toast()));
        assertEquals(1, DBCollectionManager.getInstance().findAll(1).get(0).getCount());
        row("白条鸭 2.0kg", R.id.et_goods_count).performClick();
        ((EditText) DialogUtils.dialog.findViewById(R.id.et_goods_count1)).setText("5");
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        assertEquals(5, DBCollectionManager.getInstance().findAll(1).get(0).getCount());
    }

    @Test
    public void loggedOutCartIsTheLocalOneAndCheckoutAsksForLoginThenComesBack() {
        local(new String[] {"1011", "白条鸭 2.0kg", "32.80", "禽鲜直供店", "100"}, new String[] {"1121", "酱鸭 整只", "45.00", "好味熟食店", "100"});
        openCart(2);
        // Local total: 32.80 + 45.00 = 77.80.
        assertEquals("总计：¥77.80", total());
        row("白条鸭 2.0kg", R.id.cart_acountbox_add).performClick();
        // The plus updates the local row at once, and findAll(1) lists 白条鸭 second; the badge
        // becomes 2 + 1 = 3.
        assertEquals(2, DBCollectionManager.getInstance().findAll(1).get(1).getCount());
        waitFor(() -> badge().equals("3"));
        delete("酱鸭 整只");
        assertEquals(1, DBCollectionManager.getInstance().findAll(1).size());
        // Nothing reached the backend cart while logged out, so num is 0.
        assertEquals(0, num("1011"));

        // Leaving edit mode first turns the bottom button back into checkout; when logged out, it
        // starts LoginActivity with INTENT_NAME 2.
        main.findViewById(R.id.cart_title_edit_right).performClick();
        main.findViewById(R.id.tv_cart_btn).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra(LoginActivity.INTENT_NAME, 0));
        // Main is paused while login runs. After login, the local goods are expected in the
        // backend cart with quantity 2, and resuming shows that single row with badge 2.
        controller.pause();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(TestSupport.MOBILE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.tv_btn_login).performClick();
        waitFor(() -> activity.isFinishing() && num("1011") == 2);
        controller.resume();
        waitFor(() -> views(R.id.tv_desc_info).size() == 1 && badge().equals("2"));
        assertEquals("白条鸭 2.0kg", text(views(R.id.tv_desc_info).get(0)));
    }
}
