package com.qualelor.mall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.SearchBean;
import com.qualelor.mall.db.SearchDBHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static String history(int i) {
        return SearchDBHandler.getInstance().findAll().get(i).getSearch_Key();
    }

    /** The search the screen opened: the result page with the key, as a keyword search; the screen closes. */
    private static void assertOpened(SearchActivity a, String key) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(key, next.getStringExtra(SearchResultActivity.INTENT_NAME));
        assertEquals(0, next.getIntExtra(SearchResultActivity.INTENT_IS_CATEGORY, 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsHotWordsAndHistoryAndClearsHistory() {
        SearchDBHandler.getInstance().create(new SearchBean("鸡腿"));
        SearchDBHandler.getInstance().create(new SearchBean("鸭翅"));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> hot = a.findViewById(R.id.search_header_HorListView);
        AdapterView<?> list = a.findViewById(R.id.listView);
        assertEquals(6, hot.getAdapter().getCount());
        assertEquals("白条鸭", ((TextView) ((android.view.ViewGroup) hot.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("鸭翅", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("鸡腿", ((TextView) list.getChildAt(1)).getText().toString());

        a.findViewById(R.id.search_clear_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SearchDBHandler.getInstance().findAll().size());
    }

    @Test
    public void hotWordHistoryRowAndButtonSaveTheKeyAndOpenResults() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> hot = a.findViewById(R.id.search_header_HorListView);
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertOpened(a, "鸭血");
        assertEquals("鸭血", history(0));

        SearchDBHandler.getInstance().create(new SearchBean("鸡翅"));
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> list = a.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertOpened(a, "鸭血");
        assertEquals("鸭血", history(0));

        // The search button, with the key the previous screen passes in, then typed over.
        a = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra(SearchActivity.INTENT_NAME, "鸭")).setup().get();
        EditText edt = a.findViewById(R.id.search_edt);
        assertEquals("鸭", edt.getText().toString());
        edt.setText("鸡腿");
        a.findViewById(R.id.search_txt).performClick();
        assertOpened(a, "鸡腿");
        assertEquals("鸡腿", history(0));
    }
}
