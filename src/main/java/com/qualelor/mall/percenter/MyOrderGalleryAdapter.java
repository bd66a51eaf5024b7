/*
 * Supplies the fixed row of order status tabs. The tab at selectIndex gets the pressed colour and
 * the rest get the default colour. Selecting goes through setSelecctIndex, which redraws every tab
 * so the old highlight clears.
 */
package com.qualelor.mall.percenter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;

/**
 * 我的订单顶部的状态选项卡，位置与 MyOrderActivity.updataListview 的筛选一一对应，名称同订单行显示的状态
 */
public class MyOrderGalleryAdapter extends BaseAdapter {

	private static final String[] TABS = { "全部", "待付款", "待发货", "待收货", "已完成", "已取消" };

	private Context context;
	/**
	 * Index into TABS of the highlighted tab. It starts on the first tab, and a value outside 0..5
	 * highlights none.
	 */
	private int selectIndex = 0;

	public MyOrderGalleryAdapter(Context context) {
		this.context = context;
	}

	public void setSelecctIndex(int index) {
		selectIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return TABS.length;
	}

	@Override
	public Object getItem(int position) {
		return TABS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(padding, 0, padding, 0);
		}
		tv.setText(TABS[position]);
		// The colour is set on every bind, not only on creation, because a recycled view may still
		// carry another position's highlight.
		if (position == selectIndex) {
			tv.setTextColor(context.getResources().getColor(R.color.main_font_color_press));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.main_font_color_def));
		}
		return tv;
	}
}
