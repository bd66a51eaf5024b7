/*
 * Opens GoodsDetailsActivity in the two ways the app does: from the home grid's hot goods, or with
 * a hand-built search-result bean. It checks what the screen shows and does against MallBackend:
 * product text and images, spec switching, adding to the backend or local cart, refusals for
 * missing stock or an undelivered area, the favourite toggle, sharing and the graphic details
 * screen. home() keeps MainActivity in the main field because the badge helper reads the cart
 * count from it. Tests that check the badge must therefore call home() first.
 */
package com.qualelor.mall.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.SpecBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.percenter.MyCartActivity;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.view.HeaderGridView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsActivityTest {

    /**
     * Set only by home(); fromHome and badge read it, so they need home() first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The app's main screen with its hot goods loaded (it holds the city code, the login state and the cart badge). */
    private void home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HeaderGridView grid = (HeaderGridView) main.findViewById(R.id.stars_goods_GridView);
        // More than two cells means at least one good has loaded after the two header cells.
        TestSupport.waitFor(() -> grid.getCount() > 2);
    }

    /** Taps the hot goods at index in the home grid (two header cells first) and opens what it starts. */
    private GoodsDetailsActivity fromHome(int index) {
        HeaderGridView grid = (HeaderGridView) main.findViewById(R.id.stars_goods_GridView);
        // With index 0 this clicks position 2, the first good after the headers; the view is null
        // and the id 0.
        grid.performItemClick(null, 2 + index, 0);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** A search result's row as SearchResultActivity hands it on. */
    private GoodsDetailsActivity fromSearch(String skuId) {
        MallState.Sku sku = MallBackend.state().sku(skuId);
        GoodsBean bean = new GoodsBean();
        bean.setGoods_id(skuId);
        // Fills the fields the details screen reads from a search result, taken from the backend's
        // SKU and its product.
        bean.setGoodsproductId(sku.product.goodsId);
        bean.setProductName(sku.goodsInfoName);
        bean.setCount(sku.initCount);
        bean.setGoodsInfoStock("" + sku.stock);
        return open(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("intent_goods", bean));
    }

    private GoodsDetailsActivity open(Intent intent) {
        assertEquals(GoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        GoodsDetailsActivity d = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        // A non-empty price text is taken as the sign that the details have loaded.
        TestSupport.waitFor(() -> text(d, R.id.goods_price_txt).length() > 0);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the spec value at position in the spec group at index. */
    private static void spec(GoodsDetailsActivity d, int group, int position) {
        // Each child of spec_layout is one spec group holding a grid; the value's view is built
        // from the adapter and its text clicked.
        GridView grid = (GridView) ((LinearLayout) d.findViewById(R.id.spec_layout)).getChildAt(group).findViewById(R.id.spec_gridview);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.city_grid_txt).performClick();
    }

    private static int badge(MainActivity main) {
        TextView badge = (TextView) main.findViewById(R.id.cart_count_txt);
        // A hidden badge counts as 0, and a visible one must hold a number.
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    @Test
    public void hotGoodsShowNamePriceStockAndImagesFromStandIn() {
        home();
        GoodsDetailsActivity d = fromHome(0);
        assertEquals("商品详情", text(d, R.id.top_title));
        assertEquals("白条鸭 2.0kg", text(d, R.id.goods_name_txt));
        assertEquals("¥32.80/只", text(d, R.id.goods_price_txt));
        assertEquals("库存200只", text(d, R.id.goods_stock_txt));
        // Two images in the pager; the wait below ends once the first page's load spinner is gone.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.goods_viewpager)).getAdapter().getCount());
        View page = ((ViewPager) d.findViewById(R.id.goods_viewpager)).getChildAt(0);
        TestSupport.waitFor(() -> page.findViewById(R.id.loadProgress).getVisibility() == View.GONE);
    }

    @Test
    public void choosingSpecsSwitchesToTheirSkuOrTheFirstWithTheNewValue() {
        GoodsDetailsActivity d = fromSearch("1081");
        // Picks the second value of group 0, the sizes grid that is read again below.
        spec(d, 0, 1);
        assertEquals("琵琶腿 2kg", text(d, R.id.goods_name_txt));
        assertEquals("¥37.80/袋", text(d, R.id.goods_price_txt));
        assertEquals("库存80袋", text(d, R.id.goods_stock_txt));
        // 2kg 大鸡腿 is no SKU: the first SKU with 大鸡腿 (1kg) is shown, and 1kg is marked again.
        spec(d, 1, 1);
        assertEquals("大鸡腿 1kg", text(d, R.id.goods_name_txt));
        GridView sizes = (GridView) ((LinearLayout) d.findViewById(R.id.spec_layout)).getChildAt(0).findViewById(R.id.spec_gridview);
        assertTrue(((SpecBean) sizes.getAdapter().getItem(0)).isSelect());
    }

    @Test
    public void addToCartLoggedInRaisesBadgeAndFillsStandInCart() {
        // Logs in before home(), so MainActivity starts with the user; the user's id names the
        // backend cart checked below.
        String userId = TestSupport.login().getUserId();
        home();
        GoodsDetailsActivity d = fromHome(0);
        // One tap on add_img raises the quantity from 1 to 2, so the line holds 2 goods and the
        // badge shows 2.
        d.findViewById(R.id.add_img).performClick();
        d.findViewById(R.id.add_cart_btn).performClick();
        List<MallState.CartLine> cart = MallBackend.state().cart(userId);
        TestSupport.waitFor(() -> cart.size() == 1 && badge(main) == 2);
        assertEquals("1011", cart.get(0).goodsInfoId);
        assertEquals(2, cart.get(0).goodsNum);
        // When logged in, nothing goes into the local list that findAll(1) reads.
        assertEquals(0, DBCollectionManager.getInstance().findAll(1).size());
        d.findViewById(R.id.cart_img).performClick();
        assertEquals(MyCartActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addToCartLoggedOutRaisesBadgeAndFillsLocalCart() {
        // No login here, so the good is expected in the local list read by findAll(1) and not in
        // the backend cart.
        home();
        GoodsDetailsActivity d = fromSearch("1131");
        d.findViewById(R.id.add_cart_btn).performClick();
        TestSupport.waitFor(() -> badge(main) == 1);
        List<GoodsBean> local = DBCollectionManager.getInstance().findAll(1);
        assertEquals(1, local.size());
        assertEquals("1131", local.get(0).getGoods_id());
        assertEquals("卤鸭脖 香辣 250g", local.get(0).getProductName());
        assertEquals("16.00", local.get(0).getNewPrice());
        assertEquals(1, local.get(0).getCount());
    }

    @Test
    public void nothingIsAddedWithoutStockOrWhereTheAreaIsNotDelivered() {
        home();
        // SKU 1062 is expected to have no stock, so adding ends in a toast.
        GoodsDetailsActivity d = fromSearch("1062");
        d.findViewById(R.id.add_cart_btn).performClick();
        TestSupport.waitFor(() -> "库存不足".equals(TestSupport.toast()));
        // Stores another city code under qualelor_city_code; SKU 1011 is expected not to be
        // delivered there.
        RuntimeEnvironment.getApplication().getSharedPreferences("qualelor_Table", Context.MODE_PRIVATE).edit()
                .putString("qualelor_city_code", "5026").commit();
        d = fromSearch("1011");
        d.findViewById(R.id.add_cart_btn).performClick();
        String noSend = d.getString(R.string.goods_NO_isSend);
        TestSupport.waitFor(() -> noSend.equals(TestSupport.toast()));
        // Lets any queued work run before checking that neither refusal added anything to the
        // local list, the cart count or the badge.
        TestSupport.advance(500);
        assertEquals(0, DBCollectionManager.getInstance().findAll(1).size());
        assertEquals(0, ReceiveCart.getInstance().getCartCunt());
        assertEquals(0, badge(main));
    }

    @Test
    public void favouriteTogglePutsIntoAndTakesOutOfMyCollection() {
        GoodsDetailsActivity d = fromSearch("1041");
        d.findViewById(R.id.collect_txt).performClick();
        // findAll(2) reads the collection list, which is separate from the cart list at
        // findAll(1).
        List<GoodsBean> collected = DBCollectionManager.getInstance().findAll(2);
        assertEquals(1, collected.size());
        assertEquals("1041", collected.get(0).getGoods_id());
        assertEquals("鸭翅 1kg", collected.get(0).getProductName());
        // The toggle's label follows the state; a second tap removes the entry and restores the
        // label.
        assertEquals("已收藏", text(d, R.id.collect_txt));
        d.findViewById(R.id.collect_txt).performClick();
        assertEquals(0, DBCollectionManager.getInstance().findAll(2).size());
        assertEquals("收藏", text(d, R.id.collect_txt));
    }

    @Test
    public void shareReachesTheShareStandIn() {
        GoodsDetailsActivity d = fromSearch("1071");
        // The top-right button opens the share dialog, and its first grid item is expected to
        // share to WeChat.
        d.findViewById(R.id.top_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.share_gridview)).performItemClick(null, 0, 0);
        assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform().getName());
        assertEquals("鸡翅中 1kg", ShareSDK.getLastShareParams().getTitle());
        // The shared image is the good's image URL, checked only by the end of its path.
        assertTrue(ShareSDK.getLastShareParams().getImageUrl().endsWith("/goods/220/220/ji1.jpg"));
    }

    @Test
    public void detailsButtonOpensGraphicDetailsWithTheDescriptions() {
        GoodsDetailsActivity d = fromSearch("1051");
        d.findViewById(R.id.graphic_details_txt).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(GraphicDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The bean handed on carries the product's detail and logistics descriptions.
        GoodsBean bean = next.getParcelableExtra("goodsbean_name");
        assertEquals(MallBackend.state().product("105").detailDesc, bean.getGoodsDetailDesc());
        assertEquals(MallBackend.state().product("105").logisticsDesc, bean.getGoodsLogisticsDesc());

        // Each tab shows its own page; the goods have no packaging text, so that tab says so.
        GraphicDetailsActivity g = Robolectric.buildActivity(GraphicDetailsActivity.class, next).setup().get();
        WebView web = g.findViewById(R.id.webview);
        // The web view shows the detail description first.
        assertEquals(bean.getGoodsDetailDesc(), shadowOf(web).getLastLoadData().data);
        g.findViewById(R.id.packaging_after_sale_txt).performClick();
        assertEquals("暂无数据", shadowOf(web).getLastLoadData().data);
    }
}
