package com.qualelor.mall.home;

import static com.qualelor.mall.home.SearchResultActivityTest.open;
import static com.qualelor.mall.home.SearchResultActivityTest.row;
import static com.qualelor.mall.home.SearchResultActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.utils.DialogUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class StarGoodsAdapterTest {

    private MainActivity main;
    private SearchResultActivity a;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The app as a user has it: the home screen, then the results for 鸭翅 (1041: 1kg, stock 300; 1042: 5kg, stock 40). */
    private void search() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        a = open("鸭翅", 0, "");
        TestSupport.waitFor(() -> rows(a) == 2);
    }

    /** Row i's button, from a freshly bound row view (the rows are bound again after every change). */
    private void click(int i, int id) {
        ListView list = a.findViewById(R.id.result_Listview);
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    private String shownCount(int i) {
        ListView list = a.findViewById(R.id.result_Listview);
        return ((EditText) list.getAdapter().getView(i, null, list).findViewById(R.id.count_txt)).getText().toString();
    }

    private String badge() {
        TextView badge = main.findViewById(R.id.cart_count_txt);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private void typeCount(int i, String count) {
        click(i, R.id.count_txt);
        EditText edt = DialogUtils.dialog.findViewById(R.id.et_goods_count1);
        edt.setText(count);
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void quantityKeepsWithinStockAndLocalCartTakesGoodsWhenLoggedOut() {
        search();
        int before = ReceiveCart.getInstance().getCartCunt();
        for (int n = 0; n < 45; n++) {
            click(1, R.id.add_img);
        }
        assertEquals("40", shownCount(1));
        for (int n = 0; n < 45; n++) {
            click(1, R.id.sub_img);
        }
        assertEquals("1", shownCount(1));

        // A typed quantity above the stock is refused when adding.
        typeCount(1, "50");
        assertEquals("50", shownCount(1));
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> "库存不足".equals(TestSupport.toast()));
        assertTrue(DBCollectionManager.getInstance().findAll(1).isEmpty());

        typeCount(1, "3");
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> badge().equals(String.valueOf(before + 3)));
        List<GoodsBean> local = DBCollectionManager.getInstance().findAll(1);
        assertEquals("1042", local.get(0).getGoods_id());
        assertEquals(3, local.get(0).getCount());
    }

    @Test
    public void loggedInAddGoesToTheBackendCartButNotWhereItIsNotDelivered() {
        TestSupport.login();
        search();
        String userId = MallBackend.state().accounts.get(0).userId;
        int before = ReceiveCart.getInstance().getCartCunt();
        click(0, R.id.add_img);
        click(0, R.id.add_cart_btn);
        TestSupport.waitFor(() -> MallBackend.state().cart(userId).size() == 1);
        MallState.CartLine line = MallBackend.state().cart(userId).get(0);
        assertEquals("1041", line.goodsInfoId);
        assertEquals(2, line.goodsNum);
        assertEquals(String.valueOf(before + 2), badge());
        assertTrue(DBCollectionManager.getInstance().findAll(1).isEmpty());

        // 上海 (5026) is not delivered to: the area check says so and nothing is added.
        RuntimeEnvironment.getApplication().getSharedPreferences("qualelor_Table", Context.MODE_PRIVATE).edit()
                .putString("qualelor_city_code", "5026").commit();
        click(1, R.id.add_cart_btn);
        TestSupport.waitFor(() -> "该地区暂不配送此商品".equals(TestSupport.toast()));
        TestSupport.advance(500);
        assertEquals(1, MallBackend.state().cart(userId).size());
        assertEquals(String.valueOf(before + 2), badge());
    }
}
