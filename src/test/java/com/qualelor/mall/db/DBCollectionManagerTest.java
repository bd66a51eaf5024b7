/*
 * Exercises DBCollectionManager's goods table, where goodsDBType separates the rows: findAll(1)
 * reads type 1 and findAll(2) reads type 2. goods builds a bean with only an id, a type and a
 * count. Storing the same id and type again merges into one row with the counts added, so 2 + 3 =
 * 5. The same id under the other type stays a separate row.
 */
package com.qualelor.mall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBCollectionManagerTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static GoodsBean goods(String id, int type, int count) {
        GoodsBean goods = new GoodsBean();
        goods.setGoods_id(id);
        goods.setGoodsDBType(type);
        goods.setCount(count);
        return goods;
    }

    @Test
    public void keepsCartAndCollectionApartAndAddsCounts() {
        DBCollectionManager manager = DBCollectionManager.getInstance();
        manager.create(goods("7", 1, 2));
        manager.create(goods("7", 2, 1));
        manager.create(goods("7", 1, 3));
        manager.create(goods("8", 1, 1));

        List<GoodsBean> cart = manager.findAll(1);
        assertEquals(2, cart.size());
        // Goods 8 is expected ahead of goods 7, the merged row, in what findAll(1) returns.
        assertEquals("8", cart.get(0).getGoods_id());
        assertEquals(5, cart.get(1).getCount());
        assertEquals(1, manager.findAll(2).size());
        assertEquals(1, manager.findAll(2).get(0).getCount());
        assertTrue(manager.isExist(goods("7", 1, 0)));
        assertFalse(manager.isExist(goods("8", 1, 0)));

        manager.deleteALL(1);
        assertTrue(manager.findAll(1).isEmpty());
        // After type 1 is cleared, findAllCart still returns the one type-2 row, and it returns
        // nothing once that row is deleted.
        assertEquals(1, manager.findAllCart().size());
        manager.delete(goods("7", 2, 0));
        assertTrue(manager.findAllCart().isEmpty());
    }
}
