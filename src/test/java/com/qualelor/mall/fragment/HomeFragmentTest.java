/*
 * Opens MainActivity on the home tab, where HomeFragment shows a HeaderGridView. Its first two
 * positions belong to a header with the banner pager, page dots, shortcuts and three ad images,
 * and hot goods follow. open waits for 2 + 8 positions and three dots, which means both the index
 * reply and the hot list have arrived. Taps are checked through the class and extras of the next
 * started activity; for searches, a SearchResultActivity is also built and its rows counted.
 */
package com.qualelor.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.home.CoverViewPagerAdapter;
import com.qualelor.mall.home.RegistEventActivity;
import com.qualelor.mall.home.SearchResultActivity;
import com.qualelor.mall.home.SearchResultActivityTest;
import com.qualelor.mall.home.WebEventActivity;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.parse.CoverAndAdvertisementHandler;
import com.qualelor.mall.percenter.MyOrderActivity;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.view.HeaderGridView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;
    private HomeFragment home;
    private HeaderGridView grid;
    /** The grid's header row: banner, dots, shortcuts and ad slots. */
    private View header;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Opens the app's main screen on the home tab and waits for the banner and the hot goods. */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        grid = (HeaderGridView) home.getView().findViewById(R.id.stars_goods_GridView);
        // The header is inflated once from position 0 and kept; the dots and ad images are read
        // from it later.
        header = grid.getAdapter().getView(0, null, grid);
        TestSupport.waitFor(() -> grid.getCount() == 2 + 8 && dots().getChildCount() == 3);
    }

    private LinearLayout dots() {
        return (LinearLayout) header.findViewById(R.id.coverSwitch);
    }

    private Intent next(Class<?> expected) {
        // Fails the test unless the next started activity has the expected class, and returns its
        // intent so its extras can be checked.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertGoods(String goodsInfoId, Intent intent) {
        assertEquals(goodsInfoId, ((GoodsBean) intent.getParcelableExtra("intent_goods")).getGoods_id());
    }

    /**
     * A keyword search has an empty category extra and intent_is_category 0, unlike a category
     * search.
     */
    private void assertSearch(String key, Intent intent) {
        assertEquals(key, intent.getStringExtra("search_result_name"));
        assertEquals("", intent.getStringExtra("intent_category"));
        assertEquals(0, intent.getIntExtra("intent_is_category", -1));
    }

    /** The search for key was opened, and it finds that many goods at the stand-in. */
    private void assertFinds(String key, int rows) {
        Intent intent = next(SearchResultActivity.class);
        assertSearch(key, intent);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> SearchResultActivityTest.rows(results) == rows);
    }

    @Test
    public void showsBannerAdsAndHotGoodsWhicheverReplyComesFirst() {
        open();
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("白条鸭 2.0kg", ((TextView) cell.findViewById(R.id.home_grid_info_txt)).getText().toString());
        assertEquals("¥32.80/只", ((TextView) cell.findViewById(R.id.home_grid_price_txt)).getText().toString());
        // An index reply that comes after the hot list (here one banner fewer) leaves that list as it is.
        MallBackend.state().adPositions.get("newAvc").advers.remove(2);
        // With request code 1 and home as callback, the index request is sent again. Its reply,
        // with one banner fewer, drops the dots to 2, and the grid must still count 2 + 8
        // afterwards.
        HttpUtils.postHttpFinal(new HashMap<String, Object>(), HttpUtils.HOME_INDEX_HOST, 1, home);
        TestSupport.waitFor(() -> dots().getChildCount() == 2);
        TestSupport.advance(100);
        assertEquals(2 + 8, grid.getCount());
    }

    @Test
    public void bannerAndAdTapsOpenByScene() {
        // Setting this ad's url to APP_regist before loading is what makes the gg_3 tap open
        // RegistEventActivity.
        MallBackend.state().adPositions.get("newAvc3").advers.get(0).href.put("url", "APP_regist");
        open();
        PagerAdapter banner = ((ViewPager) header.findViewById(R.id.coverViewPage)).getAdapter();
        View[] pages = new View[3];
        for (int i = 0; i < 3; i++) {
            // Positions 300, 301 and 302 are expected to map to the three banners in order.
            pages[i] = (View) banner.instantiateItem(new FrameLayout(main), 300 + i);
        }
        pages[0].findViewById(R.id.coverImageView).performClick();
        Intent goods = next(GoodsDetailsActivity.class);
        assertGoods("1011", goods);
        assertEquals("101", ((GoodsBean) goods.getParcelableExtra("intent_goods")).getGoodsproductId());
        pages[1].findViewById(R.id.coverImageView).performClick();
        assertSearch("鸭翅", next(SearchResultActivity.class));
        pages[2].findViewById(R.id.coverImageView).performClick();
        // A web banner's address is the backend base from ensureStarted with the banner's relative
        // path appended.
        assertEquals(MallBackend.ensureStarted() + "event/spring.html", next(WebEventActivity.class).getStringExtra("intent_web"));

        header.findViewById(R.id.gg_1_img).performClick();
        assertGoods("1071", next(GoodsDetailsActivity.class));
        header.findViewById(R.id.gg_2_img).performClick();
        assertSearch("鸡腿", next(SearchResultActivity.class));
        header.findViewById(R.id.gg_3_img).performClick();
        next(RegistEventActivity.class);
    }

    @Test
    public void bannerWhoseLinkNamesNoSceneDoesNothingOnATap() {
        open();
        // A single banner with an empty adverHref, parsed directly and given its own adapter;
        // tapping its page must start nothing.
        String reply = "{\"advers\":[{\"id\":\"9\",\"adverName\":\"春\",\"adverPath\":\"/adver/a.jpg\",\"adverType\":\"1\",\"adverHref\":\"\"}]}";
        PagerAdapter banner = new CoverViewPagerAdapter(CoverViewPagerAdapter.CLASS_TYPE_HOME, main, CoverAndAdvertisementHandler.parse(reply, true));
        ((View) banner.instantiateItem(new FrameLayout(main), 0)).findViewById(R.id.coverImageView).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        open();
        header.findViewById(R.id.daily_special_layout).performClick();
        // Daily special searches the text of its string resource and finds 4 goods; daily purchase
        // searches 鸡翅 and finds 2.
        assertFinds(main.getString(R.string.daily_special), 4);
        header.findViewById(R.id.daily_purchase_layout).performClick();
        assertFinds("鸡翅", 2);
        header.findViewById(R.id.my_order_layout).performClick();
        // My order asks for login until TestSupport.login has run, and after that it opens
        // MyOrderActivity.
        next(LoginActivity.class);
        TestSupport.login();
        header.findViewById(R.id.my_order_layout).performClick();
        next(MyOrderActivity.class);
        // All classification switches the main screen to CategoryFragment under tag "1".
        header.findViewById(R.id.all_classification_layout).performClick();
        TestSupport.advance(100);
        assertEquals(CategoryFragment.class, main.getSupportFragmentManager().findFragmentByTag("1").getClass());
    }

    @Test
    public void hotGoodsItemOpensItsGoodsPastTheHeaderRow() {
        open();
        // Item positions count the header's two cells, so position 2 is the first hot goods and
        // position 9 is the eighth.
        grid.performItemClick(null, 2, 0);
        assertGoods("1011", next(GoodsDetailsActivity.class));
        grid.performItemClick(null, 9, 0);
        assertGoods("1131", next(GoodsDetailsActivity.class));
    }
}
