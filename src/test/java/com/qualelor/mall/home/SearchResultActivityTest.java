/*
 * Tests the search result list for keyword and category searches: paging by pull-up, sorting by
 * sales and price, leaving for search and cart, and each row's quantity controls and add-to-cart
 * button. Each test opens the screen through open, which waits until the list holds an expected
 * number of rows, and reads rows by building adapter views with getView. The cart tests build
 * MainActivity first and keep it in main, because badge reads its cart counter. They compare
 * against the ReceiveCart count taken before adding, and check the local DBCollectionManager store
 * for logged-out adds and the backend cart for logged-in ones.
 */
package com.qualelor.mall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.percenter.MyCartActivity;
import com.qualelor.mall.pullview.PullToRefreshLayout;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.utils.DialogUtils;

import java.util.Arrays;
import java.util.stream.Collectors;

import mallbackend.MallBackend;
import mallbackend.MallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search results (by keyword and by category) and adding a result row to the cart (StarGoodsAdapter). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /**
     * Set by open and read by every row helper, so each test calls open before using them.
     */
    private SearchResultActivity a;
    /**
     * Set only by the cart tests; badge reads it, so it is null and badge throws anywhere else.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * isCategory 0 searches for key as a word; 1 treats key as a category id and categoryName as
     * its label, as with 212 and 鸡腿 below. The wait needs exactly rows rows, so any other count
     * never satisfies it.
     */
    private void open(String key, int isCategory, String categoryName, int rows) {
        a = Robolectric.buildActivity(SearchResultActivity.class, new Intent()
                .putExtra(SearchResultActivity.INTENT_NAME, key)
                .putExtra(SearchResultActivity.INTENT_IS_CATEGORY, isCategory)
                .putExtra(SearchResultActivity.INTENT_CATEGORY, categoryName)).setup().get();
        TestSupport.waitFor(() -> rows(a) == rows);
    }

    /**
     * Public and static so SearchActivityTest can wait on the same count.
     */
    public static int rows(SearchResultActivity a) {
        return ((ListView) a.findViewById(R.id.result_Listview)).getAdapter().getCount();
    }

    private String name(int i) {
        return text(row(i), R.id.star_item_name);
    }

    /**
     * getView builds a fresh row for any position, so rows beyond the visible ones, such as 13,
     * can be read and clicked.
     */
    private View row(int i) {
        ListView list = a.findViewById(R.id.result_Listview);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * idle runs the main-looper work the click posts, such as a re-sort, before the next assertion
     * reads the rows.
     */
    private void tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * peek keeps the intent queued, so a later getNextStartedActivity still returns it, as the
     * first test does for SearchActivity.
     */
    private void assertStarted(Class<?> c) {
        assertEquals(c.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keywordSearchPagesSortsAndLeadsOn() {
        // "鸭" is in the names of 14 SKUs: 10 on the first page, 4 on the next.
        open("鸭", 0, "", 10);
        View first = row(0);
        assertEquals("白条鸭 2.0kg", text(first, R.id.star_item_name));
        assertEquals("¥32.80", text(first, R.id.star_item_price));
        assertEquals("仅剩200只", text(first, R.id.Only_item_type));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ziying_img).getVisibility());
        // Called directly as the pull-up would; the second page brings the list from 10 to 14
        // rows.
        a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        TestSupport.waitFor(() -> rows(a) == 14);
        assertEquals("卤鸭脖 五香 250g", name(13));

        // 销量: most sold first (卤鸭脖 1800). 价格: high to low, then low to high.
        tap(R.id.order_count_layout);
        assertEquals("卤鸭脖 香辣 250g", name(0));
        // The first price tap sorts high to low, with 鸭翅 5kg on top; the second reverses it, with
        // 鸭血 500g on top.
        tap(R.id.order_price_layout);
        assertEquals("鸭翅 5kg", name(0));
        tap(R.id.order_price_layout);
        assertEquals("鸭血 500g", name(0));

        // The search box opens SearchActivity prefilled with the current keyword.
        tap(R.id.search_edt);
        assertStarted(SearchActivity.class);
        assertEquals("鸭", shadowOf(a).getNextStartedActivity().getStringExtra(SearchActivity.INTENT_NAME));
        tap(R.id.cart_img);
        assertStarted(MyCartActivity.class);
    }

    @Test
    public void priceOrderKeepsTheTappedDirectionWhenTheNextPageLoads() {
        open("鸭", 0, "", 10);
        // One tap sorts high to low; the order and the down arrow must survive the next page.
        tap(R.id.order_price_layout);
        a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        TestSupport.waitFor(() -> rows(a) == 14);
        // The count can reach 14 before the re-sort and arrow update run, so the looper is drained
        // once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("鸭翅 5kg", name(0));
        assertEquals(R.drawable.sanjiao_down,
                shadowOf(a.findViewById(R.id.order_price_img).getBackground()).getCreatedFromResId());
    }

    @Test
    public void categorySearchShowsItsGoodsUnderTheCategoryName() {
        // Category 212 holds 3 goods; the search box then carries the category name, not the id.
        open("212", 1, "鸡腿", 3);
        assertEquals("琵琶腿 1kg", name(0));
        tap(R.id.search_edt);
        assertEquals("鸡腿", shadowOf(a).getNextStartedActivity().getStringExtra(SearchActivity.INTENT_NAME));
    }

    @Test
    public void searchWithoutResultsSaysSoAndAPullUpStillEnds() {
        open("牛排", 0, "", 0);
        TestSupport.waitFor(() -> "没有找到相对应的商品，请去搜搜其他的".equals(TestSupport.toast()));
        // A pull up asks for more, finds none again, and the pull view leaves its loading state.
        PullToRefreshLayout pull = a.findViewById(R.id.refresh_view);
        TestSupport.advance(1000);
        // Down at y 400, then moves up to 200: an upward drag of 200 pixels, released at 200
        // below.
        for (int y : new int[] {400, 380, 200, 200}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 400 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 200, 0));
        // Child 2 of the pull layout is the load-more status text: 正在加载... right after release,
        // 加载成功 once the empty reply is handled.
        TextView state = (TextView) pull.getChildAt(2);
        assertEquals("正在加载...", state.getText().toString());
        TestSupport.waitFor(() -> "加载成功".equals(state.getText().toString()));
    }

    // ---- adding to the cart (the home screen below, the results for 鸭翅: 1041 stock 300, 1042 stock 40) ----

    private void click(int i, int id) {
        row(i).findViewById(id).performClick();
    }

    /**
     * Returns "" while the badge is hidden, so it compares directly with expected count strings.
     */
    private String badge() {
        TextView badge = main.findViewById(R.id.cart_count_txt);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * DialogUtils.dialog holds the quantity dialog that tapping the count opens; the typed value
     * is applied only when ok is pressed.
     */
    private void typeCount(int i, String count) {
        click(i, R.id.count_txt);
        ((TextView) DialogUtils.dialog.findViewById(R.id.et_goods_count1)).setText(count);
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void quantityKeepsWithinStockAndLocalCartTakesGoodsWhenLoggedOut() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open("鸭翅", 0, "", 2);
        // The cart may not start empty, so later badge values are compared as offsets from this
        // one.
        int before = ReceiveCart.getInstance().getCartCunt();
        // 45 taps overshoot both ends: the count stops at 40, row 1's stock, and at 1.
        for (int n = 0; n < 45; n++) {
            click(1, R.id.add_img);
        }
        assertEquals("40", text(row(1), R.id.count_txt));
        for (int n = 0; n < 45; n++) {
            click(1, R.id.sub_img);
        }
        assertEquals("1", text(row(1), R.id.count_txt));
        // Eleven digits exceed the int range; the count stays at 1.
        typeCount(1, "99999999999");
        assertEquals("1", text(row(1), R.id.count_txt));

        // A typed quantity above the stock is taken, then refused when adding.
        typeCount(1, "50");
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> "库存不足".equals(TestSupport.toast()));
        // findAll(1) reads the local cart rows; the refused add stored nothing.
        assertTrue(DBCollectionManager.getInstance().findAll(1).isEmpty());

        typeCount(1, "3");
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> badge().equals(String.valueOf(before + 3)));
        GoodsBean local = DBCollectionManager.getInstance().findAll(1).get(0);
        assertEquals("1042", local.getGoods_id());
        assertEquals(3, local.getCount());
    }

    @Test
    public void twoRowsAddedBeforeTheFirstAreaCheckAnswersBothGoToTheCart() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open("鸭翅", 0, "", 2);
        // Both taps go out before either area check answers, and both rows must still be saved;
        // sorted because the order they finish in is not fixed.
        click(0, R.id.add_cart_btn);
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> DBCollectionManager.getInstance().findAll(1).size() == 2);
        assertEquals(Arrays.asList("1041", "1042"), DBCollectionManager.getInstance().findAll(1).stream()
                .map(GoodsBean::getGoods_id).sorted().collect(Collectors.toList()));
    }

    @Test
    public void loggedInAddGoesToTheBackendCartButNotWhereItIsNotDelivered() {
        TestSupport.login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open("鸭翅", 0, "", 2);
        // The first account is the one TestSupport.login signed in.
        String userId = MallBackend.state().accounts.get(0).userId;
        int before = ReceiveCart.getInstance().getCartCunt();
        // One plus takes row 0 from 1 to 2, so the backend line and the badge both grow by 2.
        click(0, R.id.add_img);
        click(0, R.id.add_cart_btn);
        TestSupport.waitFor(() -> MallBackend.state().cart(userId).size() == 1);
        MallState.CartLine line = MallBackend.state().cart(userId).get(0);
        assertEquals("1041", line.goodsInfoId);
        assertEquals(2, line.goodsNum);
        TestSupport.waitFor(() -> badge().equals(String.valueOf(before + 2)));
        // A logged-in add must not touch the local cart.
        assertTrue(DBCollectionManager.getInstance().findAll(1).isEmpty());

        // 上海 (5026) is not delivered to: the area check says so and nothing is added.
        RuntimeEnvironment.getApplication().getSharedPreferences("qualelor_Table", Context.MODE_PRIVATE).edit()
                .putString("qualelor_city_code", "5026").commit();
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> "该地区暂不配送此商品".equals(TestSupport.toast()));
        // Gives any late request time to finish before checking that nothing was added.
        TestSupport.advance(500);
        assertEquals(1, MallBackend.state().cart(userId).size());
        assertEquals(String.valueOf(before + 2), badge());
    }
}
