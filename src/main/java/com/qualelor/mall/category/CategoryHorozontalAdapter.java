/*
 * Feeds a horizontal row of first-level categories, one single-line TextView per CategoryMenuBean
 * showing its name. The selected position, the first one until setSelecctIndex is called, gets the
 * pressed text color and the others get the default color. Both setSelecctIndex and refresh call
 * notifyDataSetChanged so that visible rows are redrawn.
 */
package com.qualelor.mall.category;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.CategoryMenuBean;

import java.util.List;

/**
 * 功能描述：分类中顶部横向一级类目的适配器，选中的一项高亮
 */
public class CategoryHorozontalAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryMenuBean> data;
    private int selectIndex = 0;

    public CategoryHorozontalAdapter(Context context, List<CategoryMenuBean> data) {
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
        // The id is the bean's hashCode, which CategoryMenuBean leaves as Object's identity hash,
        // so it follows the instance rather than its position.
        return data.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast works because this adapter only ever returns TextViews, so any recycled view it
        // receives is one built below.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            // Converts 16dp to pixels, for example 32px at density 2.0; the fraction is dropped by
            // the int cast.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(padding, 0, padding, 0);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // The text and color are set on every call, including for recycled views, because a reused
        // view still carries the previous position's name and highlight.
        tv.setText(data.get(position).getCatName());
        if (position == selectIndex) {
            tv.setTextColor(context.getResources().getColor(R.color.main_font_color_press));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.main_font_color_def));
        }
        return tv;
    }

    public void setSelecctIndex(int index) {
        selectIndex = index;
        notifyDataSetChanged();
    }

    /**
     * refresh keeps selectIndex, so if the new list is shorter than that index, no row is
     * highlighted until the index is set again.
     */
    public void refresh(List<CategoryMenuBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
