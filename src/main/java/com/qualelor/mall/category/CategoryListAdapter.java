/*
 * Feeds the left-hand category list, one full-width 48dp TextView per CategoryMenuBean showing its
 * name. The row at selectIndex, position 0 until selectIndex is called, gets the pressed text
 * color and a grey background; the other rows get the default color and a white background. Both
 * selectIndex and refresh redraw through notifyDataSetChanged.
 */
package com.qualelor.mall.category;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.CategoryMenuBean;

import java.util.List;

/**
 * 功能描述：分类中左侧类目列表的适配器，选中的一项高亮
 */
public class CategoryListAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryMenuBean> data;
    private int selectIndex = 0;

    public CategoryListAdapter(Context context, List<CategoryMenuBean> data) {
        this.context = context;
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids come from the bean's hashCode, that is Object's identity hash, so they follow the
        // instance rather than the row position.
        return data.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Casting is safe for recycled views because getView only ever returns TextViews.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            // Converts 48dp to pixels, for example 144px at density 3.0, and sets it through
            // AbsListView.LayoutParams, the type a ListView expects from its rows.
            int height = (int) (48 * context.getResources().getDisplayMetrics().density);
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        tv.setText(data.get(position).getCatName());
        if (position == selectIndex) {
            // Both branches set the text color and the background, so a recycled row that was
            // highlighted before loses its highlight.
            tv.setTextColor(context.getResources().getColor(R.color.main_font_color_press));
            // These are opaque ARGB colors: a light grey for the selected row and white for the
            // others.
            tv.setBackgroundColor(0xFFF5F5F5);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.main_font_color_def));
            tv.setBackgroundColor(0xFFFFFFFF);
        }
        return tv;
    }

    public void selectIndex(int index) {
        selectIndex = index;
        notifyDataSetChanged();
    }

    /**
     * The selection index is kept across refresh, so a shorter new list can leave no row
     * highlighted.
     */
    public void refresh(List<CategoryMenuBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
