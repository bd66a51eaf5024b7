/*
 * Supplies hot search words as rounded, bordered tags. Each tag is a TextView inside a
 * FrameLayout, and the frame's padding keeps neighbouring tags apart. A new cell is built in code
 * when none is recycled. A recycled cell is rebound by taking its text view as the first child, so
 * the cell must keep that single child.
 */
package com.qualelor.mall.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualelor.mall.R;

import java.util.List;

/**
 * 搜索页顶部的热门搜索词，每个词一个圆角标签
 */
public class SearchHotAdapter extends BaseAdapter {

    private Context context;
    private List<String> data;

    public SearchHotAdapter(Context context, List<String> data) {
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
        TextView tv;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            FrameLayout cell = new FrameLayout(context);
            int margin = (int) (6 * density);
            cell.setPadding(margin, margin, margin, margin);
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(context.getResources().getColor(R.color.search_body_font_color));
            int padding = (int) (12 * density);
            tv.setPadding(padding, 0, padding, 0);
            GradientDrawable chip = new GradientDrawable();
            chip.setColor(0xFFFFFFFF);
            // The border is one dp, cut to whole pixels, so at density 1.5 it is 1 px wide.
            chip.setStroke((int) density, 0xFFCCCCCC);
            chip.setCornerRadius(14 * density);
            tv.setBackgroundDrawable(chip);
            // The tag wraps its text width but fills the cell's height, so the cell's 6 dp padding
            // is the gap left around each tag.
            cell.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            convertView = cell;
        } else {
            // Depends on the layout built above, where the text view is child 0 of the
            // FrameLayout.
            tv = (TextView) ((FrameLayout) convertView).getChildAt(0);
        }
        tv.setText(data.get(position));
        return convertView;
    }
}
