/*
 * Checks SearchDBHandler's search history. Storing a key that already exists moves it to the front
 * instead of adding a second row, so three creates with one repeat leave two entries, newest
 * first. deleteALL empties the history.
 */
package com.qualelor.mall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.SearchBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDBHandlerTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void keepsHistoryNewestFirstAndClearsIt() {
        SearchDBHandler handler = SearchDBHandler.getInstance();
        handler.create(new SearchBean("手机"));
        handler.create(new SearchBean("茶叶"));
        handler.create(new SearchBean("手机"));

        List<SearchBean> history = handler.findAll();
        assertEquals(2, history.size());
        // 手机 was stored again last, so it now comes before 茶叶 even though it was first stored
        // earlier.
        assertEquals("手机", history.get(0).getSearch_Key());
        assertEquals("茶叶", history.get(1).getSearch_Key());

        handler.deleteALL();
        assertTrue(handler.findAll().isEmpty());
    }
}
