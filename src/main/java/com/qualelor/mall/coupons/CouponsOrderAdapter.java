/*
 * Shows order-time coupons in the shared coupon item layout, reading dates that are already
 * formatted strings rather than raw numbers. refresh swaps the backing list for whichever tab list
 * the activity chooses, then redraws.
 */
package com.qualelor.mall.coupons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.CouponBean;

import java.util.ArrayList;

/**
 * 用于在订单提交时显示优惠券的适配器
 */
public class CouponsOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CouponBean> mData;

	public CouponsOrderAdapter(Context context, ArrayList<CouponBean> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created once per inflated row and kept as its tag, so recycled rows reuse
		// it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.coupons_adapter_item, null);
			viewHolder.coupons_use = (TextView) convertView.findViewById(R.id.coupons_use);
			viewHolder.coupons_platform = (TextView) convertView.findViewById(R.id.coupons_platform);
			viewHolder.coupons_time = (TextView) convertView.findViewById(R.id.coupons_time);
			viewHolder.coupons_price = (TextView) convertView.findViewById(R.id.coupons_price);
			viewHolder.ll_coupons = (LinearLayout) convertView.findViewById(R.id.ll_coupons);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.coupons_price.setText("¥" + mData.get(position).getDenomination());
		viewHolder.coupons_use.setText("满" + mData.get(position).getCouponCondition() + "元可以使用");
		viewHolder.coupons_platform.setText(mData.get(position).getCouponName());
		// Hyphens inside each stored date become dots, which leaves the hyphen between the two
		// dates as the only one. An empty date stays empty.
		String dateYearDay1 = mData.get(position).getCodeGetTime().replace("-", ".");
		String dateYearDay2 = mData.get(position).getInvalidTime().replace("-", ".");
		viewHolder.coupons_time.setText(dateYearDay1 + "-" + dateYearDay2);
		// The background here follows codeStatus, not status: "0" gives the unused look and any
		// other value the used look.
		if (mData.get(position).getCodeStatus().equals("0")) {
			viewHolder.ll_coupons.setBackgroundResource(R.drawable.coupons_unused);
		} else {
			viewHolder.ll_coupons.setBackgroundResource(R.drawable.coupons_used);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView coupons_use;
		private TextView coupons_platform;
		private TextView coupons_time;
		private TextView coupons_price;
		private LinearLayout ll_coupons;
	}

	/**
	 * A null argument keeps the current list, but the view is still notified and redrawn.
	 */
	public void refresh(ArrayList<CouponBean> mData) {
		if (mData != null) {
			this.mData = mData;
		}
		notifyDataSetChanged();
	}
}
