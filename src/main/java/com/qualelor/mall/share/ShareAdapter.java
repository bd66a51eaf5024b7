/*
 * Supplies the rows of the share panel, one text cell per platform name in NAMES. getView builds a
 * centred 13sp TextView only when no recycled view is given, and then only sets the text, so each
 * recycled cell keeps the styling from when it was first built.
 */
package com.qualelor.mall.share;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;

/**
 * 分享面板的五个平台，顺序须与 ShareDialog.onItemClick 一致：微信、朋友圈、QQ、QQ空间、新浪微博
 */
public class ShareAdapter extends BaseAdapter {

	private static final String[] NAMES = { "微信", "朋友圈", "QQ", "QQ空间", "新浪微博" };

	private Context context;

	public ShareAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a click listener can tell the platform from the id as
		// well as from the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			float density = context.getResources().getDisplayMetrics().density;
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setTextColor(context.getResources().getColor(R.color.search_body_font_color));
			// Vertical padding is 16dp converted to pixels; at density 2.0 this is 32px above and
			// below the text.
			int padding = (int) (16 * density);
			tv.setPadding(0, padding, 0, padding);
		}
		tv.setText(NAMES[position]);
		return tv;
	}
}
