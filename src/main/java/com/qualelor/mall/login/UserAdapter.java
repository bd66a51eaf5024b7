/*
 * Lists saved accounts as plain text rows, choosing per UserBean between its mobile number and its
 * email. The whole list can be swapped with refresh, which replaces the reference and redraws the
 * rows.
 */
package com.qualelor.mall.login;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;

import java.util.List;

/**
 * 登录页下拉框中保存过的账号：手机登录的显示手机号，否则显示邮箱
 */
public class UserAdapter extends BaseAdapter {

	private Context context;
	private List<UserBean> data;

	public UserAdapter(Context context, List<UserBean> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Keeps the given list object itself, so later changes to it appear at the next redraw.
	 * notifyDataSetChanged makes the view ask again for the count and the rows.
	 */
	public void refresh(List<UserBean> data) {
		this.data = data;
		notifyDataSetChanged();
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
		// Recycled rows are the TextViews built below, so only their text changes per position.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			float density = context.getResources().getDisplayMetrics().density;
			tv = new TextView(context);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (44 * density)));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(context.getResources().getColor(R.color.search_body_font_color));
			tv.setBackgroundColor(0xFFFFFFFF);
		}
		UserBean userBean = data.get(position);
		tv.setText(userBean.isMobile() ? userBean.getCustomerMobile() : userBean.getCustomerEmail());
		return tv;
	}
}
