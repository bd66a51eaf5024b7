/*
 * Feeds saved search entries to a list view, one plain text row per entry showing its search key.
 * Rows are built in code instead of inflated. A recycled row is reused as it is, with only its
 * text replaced.
 */
package com.qualelor.mall.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.SearchBean;

import java.util.List;

/**
 * 搜索历史列表，每行一个搜索词
 */
public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<SearchBean> data;

    public SearchAdapter(Context context, List<SearchBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every recycled row is a TextView built below, so the cast holds. Null means a new row
        // has to be made.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            // Sizes are given in dp and scaled by screen density. For example, at density 2.0 a
            // row is 88 px tall with 32 px of padding on each side.
            float density = context.getResources().getDisplayMetrics().density;
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (44 * density)));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(context.getResources().getColor(R.color.search_body_font_color));
        }
        tv.setText(data.get(position).getSearch_Key());
        return tv;
    }
}
