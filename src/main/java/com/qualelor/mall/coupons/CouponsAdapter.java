/*
 * Renders a list of coupon beans as rows of the shared coupon item layout. Each row shows face
 * value, minimum spend, name, a date range and a background chosen by status. The constructor's
 * list is held by reference and read on every count and bind, so changes to it appear once the
 * owner calls notifyDataSetChanged.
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
import com.qualelor.mall.utils.DateFormateUtils;

import java.util.ArrayList;

public class CouponsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CouponBean> mData;

	public CouponsAdapter(Context context, ArrayList<CouponBean> mData) {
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
		// A newly inflated row stores its holder as the view tag, so a recycled row skips the
		// findViewById lookups and only rebinds text and background.
		ViewHolder viewHolder;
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
		// Both time fields must hold numeric strings, since each is parsed to long and formatted
		// by DateFormateUtils.getDateYearDay before the two are joined with a hyphen.
		String dateYearDay1 = DateFormateUtils.getDateYearDay(Long.parseLong(mData.get(position).getCodeGetTime()));
		String dateYearDay2 = DateFormateUtils.getDateYearDay(Long.parseLong(mData.get(position).getInvalidTime()));
		viewHolder.coupons_time.setText(dateYearDay1 + "-" + dateYearDay2);
		// A status of exactly "0" selects the unused background, and every other value selects the
		// used one.
		if (mData.get(position).getStatus().equals("0")) {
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

}
