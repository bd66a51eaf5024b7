package com.qualelor.mall.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.percenter.MyCartActivity;
import com.qualelor.mall.pullview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    static SearchResultActivity open(String key, int isCategory, String categoryName) {
        return Robolectric.buildActivity(SearchResultActivity.class, new Intent()
                .putExtra(SearchResultActivity.INTENT_NAME, key)
                .putExtra(SearchResultActivity.INTENT_IS_CATEGORY, isCategory)
                .putExtra(SearchResultActivity.INTENT_CATEGORY, categoryName)).setup().get();
    }

    static GoodsBean row(SearchResultActivity a, int i) {
        return (GoodsBean) ((ListView) a.findViewById(R.id.result_Listview)).getAdapter().getItem(i);
    }

    static int rows(SearchResultActivity a) {
        return ((ListView) a.findViewById(R.id.result_Listview)).getAdapter().getCount();
    }

    private static void tap(SearchResultActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordSearchPagesAndSorts() {
        // "鸭" is in the names of 14 SKUs: 10 on the first page, 4 on the next.
        SearchResultActivity a = open("鸭", 0, "");
        TestSupport.waitFor(() -> rows(a) == 10);
        assertEquals("白条鸭 2.0kg", row(a, 0).getProductName());
        assertEquals("32.80", row(a, 0).getNewPrice());
        assertEquals("1011", row(a, 0).getGoods_id());
        assertEquals("200", row(a, 0).getGoodsInfoStock());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        View first = ((ListView) a.findViewById(R.id.result_Listview)).getAdapter().getView(0, null, null);
        assertEquals("白条鸭 2.0kg", ((TextView) first.findViewById(R.id.star_item_name)).getText().toString());
        assertEquals("¥32.80", ((TextView) first.findViewById(R.id.star_item_price)).getText().toString());
        assertEquals("仅剩200只", ((TextView) first.findViewById(R.id.Only_item_type)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ziying_img).getVisibility());

        a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        TestSupport.waitFor(() -> rows(a) == 14);
        assertEquals("卤鸭脖 五香 250g", row(a, 13).getProductName());

        // 销量: the product sold most first (卤鸭脖 1800). 价格: high to low, then low to high.
        tap(a, R.id.order_count_layout);
        assertEquals("卤鸭脖 香辣 250g", row(a, 0).getProductName());
        tap(a, R.id.order_price_layout);
        assertEquals("鸭翅 5kg", row(a, 0).getProductName());
        assertEquals("鸭血 500g", row(a, 13).getProductName());
        tap(a, R.id.order_price_layout);
        assertEquals("鸭血 500g", row(a, 0).getProductName());

        // The search box goes back to the search screen with the key; the cart icon opens the cart.
        tap(a, R.id.search_edt);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("鸭", search.getStringExtra(SearchActivity.INTENT_NAME));
        tap(a, R.id.cart_img);
        assertEquals(MyCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categorySearchShowsItsGoodsUnderTheCategoryName() {
        // 鸡腿 (grade-3 category 212), as the category tab opens it.
        SearchResultActivity a = open("212", 1, "鸡腿");
        TestSupport.waitFor(() -> rows(a) == 3);
        assertEquals("琵琶腿 1kg", row(a, 0).getProductName());
        assertEquals("鸡腿", ((TextView) a.findViewById(R.id.search_edt)).getText().toString());
        tap(a, R.id.search_edt);
        assertEquals("鸡腿", shadowOf(a).getNextStartedActivity().getStringExtra(SearchActivity.INTENT_NAME));
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        SearchResultActivity a = open("牛排", 0, "");
        TestSupport.waitFor(() -> "没有找到相对应的商品，请去搜搜其他的".equals(TestSupport.toast()));
        assertEquals(0, rows(a));
    }
}
