/*
 * Tests the personal tab inside MainActivity, My Collection and the Yafubao bank-card flow against
 * the in-process backend. Each step clicks a view, takes the intent the activity started, checks
 * its class through started, and builds the next activity from it with next. toast polls until
 * TestSupport reports the expected text, since the texts follow asynchronous replies. Native
 * graphics mode makes bitmaps real, so the avatar test can read a pixel. setUp does not log in, so
 * tests that need a user call TestSupport.login themselves.
 */
package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.coupons.CouponsActivity;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.server.UploadItemService;
import com.qualelor.mall.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mallbackend.MallBackend;
import mallbackend.MallState;

/** The personal centre tab, My Collection and the Yafubao bank-card screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerCenterScreensTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps id on from and opens the activity it starts, which must be of type. */
    private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // Building from the intent actually started carries its extras forward as the app would.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(TestSupport.toast()));
    }

    @Test
    public void theTabShowsTheUserAndBindStatesAndEachRowOpensItsScreen() {
        // Logged in as LoginActivity stores the account, its avatar under the image host.
        UserBean user = TestSupport.login();
        // The avatar path is prefixed with BASE_IMG_HOST and the user is saved in DBUserManager,
        // where the tab reads the account.
        user.setCustomerImg(HttpUtils.BASE_IMG_HOST + MallBackend.state().account("10001").customerImg);
        DBUserManager.getInstance().create(user);
        // MainActivity on the personal tab (Robolectric does not run the service it binds, so it is handed over here).
        UploadItemService service = Robolectric.buildService(UploadItemService.class).create().get();
        // onBind(null) gives the binder the application returns when UploadItemService is bound.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadItemService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_per_center).performClick();
        // Advances 100 ms so the tab switch and the work it posts can run.
        TestSupport.advance(100);

        // Waits for the Yapay bind state first, then checks the name, the masked phone with its
        // middle four digits hidden, and the toast_txt view.
        TestSupport.waitFor(() -> "未绑定".equals(text(main, R.id.my_pay_txt)));
        assertEquals("测试用户 138****0000", text(main, R.id.persional_name_txt) + " " + text(main, R.id.phone_txt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.toast_txt).getVisibility());
        // The stand-in's image (a solid 0xE8DCC8) replaces the default avatar.
        ImageView avatar = (ImageView) main.findViewById(R.id.persional_icon_img);
        // The pixel at (32, 32) requires a loaded bitmap at least 33 pixels square. The instanceof
        // check keeps the default avatar from passing.
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(32, 32) == Color.rgb(0xE8, 0xDC, 0xC8));

        // rows[i] pairs with screens[i]. Only the collection row, index 2, is checked for the
        // title extra it passes.
        int[] rows = {R.id.my_order_layout, R.id.my_coupon_layout, R.id.my_collection_layout, R.id.my_address_layout,
                R.id.setting_txt, R.id.persional_icon_img, R.id.phone_layout, R.id.my_pay_layout};
        Class<?>[] screens = {MyOrderActivity.class, CouponsActivity.class, MyCollectionActivity.class,
                AddressManagementActivity.class, SettingActivity.class, PersionalInfoActivity.class, ChangeBindPhone.class,
                BindPayActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = started(main, screens[i]);
            if (i == 2) {
                assertEquals("我的收藏", next.getStringExtra(MyCollectionActivity.INTENT_NAME));
            }
        }
    }

    /** Opens a search result's goods (as SearchResultActivity hands it on) and taps 收藏. */
    private static void favourite(String skuId) {
        // The GoodsBean is filled from the backend sku's product. Waiting for the price ensures
        // the details have loaded before 收藏 is tapped.
        MallState.Sku sku = MallBackend.state().sku(skuId);
        GoodsBean bean = new GoodsBean();
        bean.setGoods_id(skuId);
        bean.setGoodsproductId(sku.product.goodsId);
        bean.setSalesNum(sku.product.salesNum);
        bean.setGoodsDeno(sku.product.goodsDeno);
        GoodsDetailsActivity d = Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsDetailsActivity.class).putExtra("intent_goods", bean)).setup().get();
        TestSupport.waitFor(() -> text(d, R.id.goods_price_txt).length() > 0);
        d.findViewById(R.id.collect_txt).performClick();
    }

    /** The rows of My Collection as "name price". */
    private static List<String> rows(MyCollectionActivity a) {
        // Advances 50 ms so work posted by the last click, such as a re-sort, runs before the rows
        // are read.
        TestSupport.advance(50);
        ListView list = (ListView) a.findViewById(R.id.result_Listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The price comes from the row view, not the bean, so its ¥ formatting is checked too.
            rows.add(((GoodsBean) list.getAdapter().getItem(i)).getProductName() + " "
                    + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.star_item_price)).getText());
        }
        return rows;
    }

    @Test
    public void favouritesAreListedNewestFirstSortedBySalesAndPriceAndLeadToTheirGoods() {
        // Favourited in the order 1011, 1131, 1041. Newest first, the list then starts with the
        // goods of 1041.
        favourite("1011");
        favourite("1131");
        favourite("1041");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class, new Intent()
                .putExtra(MyCollectionActivity.INTENT_NAME, "我的收藏")).setup().get();
        assertEquals("我的收藏", text(a, R.id.top_title));
        assertEquals(List.of("鸭翅 1kg ¥21.00", "卤鸭脖 香辣 250g ¥16.00", "白条鸭 2.0kg ¥32.80"), rows(a));
        // 销量: 卤鸭脖 sold most; 价格: high to low, then low to high.
        a.findViewById(R.id.order_count_layout).performClick();
        assertEquals("卤鸭脖 香辣 250g ¥16.00", rows(a).get(0));
        a.findViewById(R.id.order_price_layout).performClick();
        assertEquals(List.of("白条鸭 2.0kg ¥32.80", "鸭翅 1kg ¥21.00", "卤鸭脖 香辣 250g ¥16.00"), rows(a));
        // A second tap on the price header reverses the order to low to high.
        a.findViewById(R.id.order_price_layout).performClick();
        assertEquals(List.of("卤鸭脖 香辣 250g ¥16.00", "鸭翅 1kg ¥21.00", "白条鸭 2.0kg ¥32.80"), rows(a));
        ((ListView) a.findViewById(R.id.result_Listview)).performItemClick(null, 1, 0);
        assertEquals("1041", ((GoodsBean) started(a, GoodsDetailsActivity.class).getParcelableExtra("intent_goods")).getGoods_id());
    }

    @Test
    public void aFavouriteTheCartRefusesIsNotToldAsAdded() {
        favourite("1041");
        TestSupport.login();
        // Logs in, then clears the backend's tokens, so the cart request made from the collection
        // row is expected to be refused.
        MallBackend.state().tokens.clear();
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class, new Intent()
                .putExtra(MyCollectionActivity.INTENT_NAME, "我的收藏")).setup().get();
        ListView list = (ListView) a.findViewById(R.id.result_Listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_cart_btn).performClick();
        // Waits for the toast carrying the add_shopping_cart string resource.
        toast(a.getString(R.string.add_shopping_cart));
    }

    @Test
    public void aBankCardIsAddedStepByStepAndThePaymentEndsAtHomeOrMyOrders() {
        YaFuBaoPayActivity start = Robolectric.buildActivity(YaFuBaoPayActivity.class).setup().get();
        AddCartNumActivity num = next(start, R.id.btn_add_bank_card, AddCartNumActivity.class);
        num.findViewById(R.id.next_add_bank_card).performClick();
        // An empty card number is refused, and no next screen starts.
        toast("卡号不能为空");
        assertNull(shadowOf(num).getNextStartedActivity());
        ((EditText) num.findViewById(R.id.et_cart_num)).setText("6222020200001234567");
        AddBankCartActivity card = next(num, R.id.next_add_bank_card, AddBankCartActivity.class);
        // The first tap leaves the agreement unticked, so adding is refused. The second tap ticks
        // it again and the flow continues.
        card.findViewById(R.id.iv_icon).performClick();
        card.findViewById(R.id.btn_add_bank_card).performClick();
        toast("请勾选押付宝协议");
        assertNull(shadowOf(card).getNextStartedActivity());
        card.findViewById(R.id.iv_icon).performClick();
        AddCartConfirmActivity confirm = next(card, R.id.btn_add_bank_card, AddCartConfirmActivity.class);
        confirm.findViewById(R.id.get_code_btn).performClick();
        // After 10 ms the resend button counts down from 119 seconds.
        TestSupport.advance(10);
        assertEquals("重新发送(119)", text(confirm, R.id.get_code_btn));
        YaFuBaoPrePayActivity prePay = next(confirm, R.id.btn_confirm_code, YaFuBaoPrePayActivity.class);
        PaySuccessActivity done = next(prePay, R.id.btn_pay_confirm, PaySuccessActivity.class);
        assertEquals("支付成功", text(done, R.id.top_title));
        // buttons[i] pairs with targets[i]. Each button must start its target with exactly
        // FLAG_ACTIVITY_CLEAR_TOP.
        int[] buttons = {R.id.go_on_shopping, R.id.top_right, R.id.check_purchased};
        Class<?>[] targets = {MainActivity.class, MainActivity.class, MyOrderActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            done.findViewById(buttons[i]).performClick();
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(done, targets[i]).getFlags());
        }
    }
}
