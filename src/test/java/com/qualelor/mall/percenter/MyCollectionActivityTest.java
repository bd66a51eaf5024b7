package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;

import java.util.ArrayList;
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
public class MyCollectionActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Opens a search result's goods (as SearchResultActivity hands it on) and taps 收藏. */
    private static void favourite(String skuId) {
        MallState.Sku sku = MallBackend.state().sku(skuId);
        GoodsBean bean = new GoodsBean();
        bean.setGoods_id(skuId);
        bean.setGoodsproductId(sku.product.goodsId);
        bean.setProductName(sku.goodsInfoName);
        bean.setSalesNum(sku.product.salesNum);
        bean.setGoodsDeno(sku.product.goodsDeno);
        GoodsDetailsActivity d = Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsDetailsActivity.class).putExtra("intent_goods", bean)).setup().get();
        TestSupport.waitFor(() -> ((TextView) d.findViewById(R.id.goods_price_txt)).getText().length() > 0);
        d.findViewById(R.id.collect_txt).performClick();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((GoodsBean) list.getAdapter().getItem(i)).getProductName() + " "
                    + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.star_item_price)).getText());
        }
        return rows;
    }

    private static void tap(MyCollectionActivity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.advance(50);
    }

    @Test
    public void favouritesAreListedNewestFirstAndSortedBySalesAndPrice() {
        favourite("1011");
        favourite("1131");
        favourite("1041");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class, new Intent()
                .putExtra(MyCollectionActivity.INTENT_NAME, "我的收藏")).setup().get();
        ListView list = (ListView) a.findViewById(R.id.result_Listview);
        assertEquals("我的收藏", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
        assertEquals(List.of("鸭翅 1kg ¥21.00", "卤鸭脖 香辣 250g ¥16.00", "白条鸭 2.0kg ¥32.80"), rows(list));
        // 销量: 卤鸭脖 sold most; 价格: high to low, then low to high.
        tap(a, R.id.order_count_layout);
        assertEquals("卤鸭脖 香辣 250g ¥16.00", rows(list).get(0));
        tap(a, R.id.order_price_layout);
        assertEquals(List.of("白条鸭 2.0kg ¥32.80", "鸭翅 1kg ¥21.00", "卤鸭脖 香辣 250g ¥16.00"), rows(list));
        tap(a, R.id.order_price_layout);
        assertEquals(List.of("卤鸭脖 香辣 250g ¥16.00", "鸭翅 1kg ¥21.00", "白条鸭 2.0kg ¥32.80"), rows(list));

        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1041", ((GoodsBean) details.getParcelableExtra("intent_goods")).getGoods_id());
    }
}
