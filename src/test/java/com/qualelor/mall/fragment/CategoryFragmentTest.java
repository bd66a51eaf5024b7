/*
 * Opens MainActivity's category tab and reads its three adapter views: a horizontal top-level
 * list, a left list of second-level entries and a grid of third-level items. Picking a top item
 * reloads the left list and the grid; picking a left item reloads the grid. An empty Category
 * added to the backend state makes one level fail to load. A grid tap starts SearchResultActivity
 * for that category.
 */
package com.qualelor.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.home.SearchResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mallbackend.MallBackend;
import mallbackend.MallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The texts an adapter view shows, cell by cell. */
    private static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // A null convertView makes each cell inflate fresh; a cell that is itself a TextView
            // is read directly, and any other cell is read through its category_grid_item_txt
            // child.
            View cell = view.getAdapter().getView(i, null, view);
            TextView text = cell instanceof TextView ? (TextView) cell : (TextView) cell.findViewById(R.id.category_grid_item_txt);
            names.add(text.getText().toString());
        }
        return names;
    }

    @Test
    public void levelsLoadAndAGridItemSearchesItsCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_catagory).performClick();
        TestSupport.advance(100);
        // The fragment is looked up by tag "1" after the clock has advanced, so the tab switch has
        // taken effect.
        View view = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        AdapterView<?> top = (AdapterView<?>) view.findViewById(R.id.category_HorizontalListView);
        AdapterView<?> left = (AdapterView<?>) view.findViewById(R.id.category_listview);
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.category_gridview);
        // Waiting for any grid cell means every level of the first selection has loaded.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("鸭类", "鸡类", "蛋品熟食"), names(top));
        assertEquals(Arrays.asList("整鸭", "鸭副产品"), names(left));
        assertEquals(Arrays.asList("白条鸭", "半片鸭", "鸭胸"), names(grid));
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());

        // Position 1 picks the second top category, and the left list and the grid are expected to
        // follow it.
        top.performItemClick(null, 1, 0);
        TestSupport.waitFor(() -> names(grid).equals(Arrays.asList("鸡翅", "鸡腿", "鸡胸")));
        assertEquals(Arrays.asList("鸡分割", "整鸡"), names(left));
        // A level that fails to load (the stand-in answers 500) ends the progress bar, and its
        // item asks again on the next tap.
        MallState.Category broken = new MallState.Category();
        MallBackend.state().categories.add(broken);
        left.performItemClick(null, 1, 0);
        TestSupport.waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        MallBackend.state().categories.remove(broken);
        left.performItemClick(null, 1, 0);
        TestSupport.waitFor(() -> names(grid).equals(Arrays.asList("中装鸡", "三黄鸡", "乌鸡")));

        // Position 2 of the grid opens a search whose name extra carries category id 223 and whose
        // category extra carries the label; intent_is_category 1 marks it as a category search.
        grid.performItemClick(null, 2, 0);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("223", search.getStringExtra("search_result_name"));
        assertEquals("乌鸡", search.getStringExtra("intent_category"));
        assertEquals(1, search.getIntExtra("intent_is_category", -1));
    }
}
