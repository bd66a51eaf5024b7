/*
 * Drives the search screen and the two event screens that lead to searches, checking which
 * SearchResultActivity intent each tap starts. History rows are written through the
 * SearchDBHandler singleton before an activity is built, so the screen finds them on setup. Every
 * path that reaches a result list is checked by assertOpened, which for SearchActivity alone also
 * checks that the screen finishes and that the key is now first in history. The last test builds a
 * real SearchResultActivity from the first event tile's intent and waits for its row count.
 */
package com.qualelor.mall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.SearchBean;
import com.qualelor.mall.db.SearchDBHandler;
import com.qualelor.mall.login.RegistActivityFirst;

import mallbackend.MallBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen and the event pages (web event, registration event) that lead to searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Each test starts the backend through TestSupport; the hot words, pages and goods asserted
     * below come from it.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * The cast is unchecked, so passing a view that is not a TextView fails with a
     * ClassCastException.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** The keyword search for key was opened (SearchActivity closes and keeps the key as the newest history). */
    private static Intent assertOpened(Activity a, String key) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call on
        // the same activity sees the next start, or null if there is none.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(key, next.getStringExtra(SearchResultActivity.INTENT_NAME));
        // Read as SearchResultActivity reads it (SearchActivity puts a boolean false there).
        assertEquals(0, next.getIntExtra(SearchResultActivity.INTENT_IS_CATEGORY, 0));
        // RegistEventActivity is checked with this helper too, so the finishing and history checks
        // are limited to SearchActivity.
        if (a instanceof SearchActivity) {
            assertTrue(a.isFinishing());
            // Index 0 is the newest key: in the first test 鸭翅, written after 鸡腿, is the one shown
            // on top.
            assertEquals(key, SearchDBHandler.getInstance().findAll().get(0).getSearch_Key());
        }
        return next;
    }

    @Test
    public void showsHotWordsAndHistoryAndClearsHistory() {
        // Written before the activity exists, so the list below shows both, with the later 鸭翅
        // first.
        SearchDBHandler.getInstance().create(new SearchBean("鸡腿"));
        SearchDBHandler.getInstance().create(new SearchBean("鸭翅"));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> hot = a.findViewById(R.id.search_header_HorListView);
        AdapterView<?> list = a.findViewById(R.id.listView);
        assertEquals(6, hot.getAdapter().getCount());
        // Each hot-word cell is a container whose first child holds the word.
        assertEquals("白条鸭", text(((ViewGroup) hot.getChildAt(0)).getChildAt(0)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("鸭翅", text(list.getChildAt(0)));
        assertEquals("鸡腿", text(list.getChildAt(1)));

        // Clearing must empty both the shown list and the stored history.
        a.findViewById(R.id.search_clear_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SearchDBHandler.getInstance().findAll().size());
    }

    @Test
    public void hotWordHistoryRowAndButtonSaveTheKeyAndOpenResults() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> hot = a.findViewById(R.id.search_header_HorListView);
        // Position 1 of the hot words is 鸭血.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertOpened(a, "鸭血");

        // History now holds 鸭血 from the tap above; 鸡翅 goes on top, so row 1 of the new screen is
        // 鸭血 again.
        SearchDBHandler.getInstance().create(new SearchBean("鸡翅"));
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> list = a.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertOpened(a, "鸭血");

        // The INTENT_NAME extra only prefills the box; the button sends whatever text is there
        // when it is tapped.
        a = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra(SearchActivity.INTENT_NAME, "鸭")).setup().get();
        EditText edt = a.findViewById(R.id.search_edt);
        assertEquals("鸭", text(edt));
        edt.setText("鸡腿");
        a.findViewById(R.id.search_txt).performClick();
        assertOpened(a, "鸡腿");
    }

    @Test
    public void webEventShowsTheGivenPage() {
        // ensureStarted yields the backend's base URL; the page must be loaded exactly as passed
        // in the intent_web extra.
        String url = MallBackend.ensureStarted() + "event/spring.html";
        WebEventActivity a = Robolectric.buildActivity(WebEventActivity.class,
                new Intent().putExtra("intent_web", url)).setup().get();
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("活动专题", text(a.findViewById(R.id.top_title)));
    }

    @Test
    public void registEventBannerOpensRegistrationAndTilesOpenTheirSearches() {
        RegistEventActivity a = Robolectric.buildActivity(RegistEventActivity.class).setup().get();
        a.findViewById(R.id.regist_top_click).performClick();
        assertEquals(RegistActivityFirst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        int[] tiles = {R.id.regist_event_m_1, R.id.regist_event_m_2, R.id.regist_event_m_3,
                R.id.regist_event_m_4, R.id.regist_event_m_5, R.id.regist_event_m_6};
        String[] firstWords = {"白条鸭", "中装鸡", "鸡柳", "整鹅", "鸡蛋", "华英鸭血"};
        Intent first = null;
        // tiles and firstWords pair by index.
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i]).performClick();
            // peek leaves the intent queued so assertOpened can take and check it; each tile's key
            // is several words joined by 、, starting with that tile's word.
            String key = shadowOf(a).peekNextStartedActivity().getStringExtra(SearchResultActivity.INTENT_NAME);
            assertTrue(key, key.startsWith(firstWords[i] + "、"));
            Intent next = assertOpened(a, key);
            // Only the first tile's intent, the 白条鸭 one, is kept for the result check below.
            first = first == null ? next : first;
        }
        // Any of the key's words finds: 白条鸭 2, 半片鸭 1, 卤鸭脖 3, 鸭翅 2, 鸭头 1.
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, first).setup().get();
        // The listed counts add up to 2 + 1 + 3 + 2 + 1 = 9; the rows arrive after setup, so the
        // count is polled.
        TestSupport.waitFor(() -> SearchResultActivityTest.rows(result) == 9);
    }
}
