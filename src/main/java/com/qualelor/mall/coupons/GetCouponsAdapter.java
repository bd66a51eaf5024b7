/*
 * Lists coupons the user can claim, and a tap on a row claims that coupon. The tap posts the user
 * token and coupon id as JSON through one lazily created FinalHttp. A 200 reply marks the bean
 * claimed and redraws, which switches the row to the used background. Messages use a single reused
 * Toast that a delayed handler message cancels soon after it appears.
 */
package com.qualelor.mall.coupons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.CouponBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.DateFormateUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GetCouponsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CouponBean> mData;
	private FinalHttp http;

	public GetCouponsAdapter(Context context, ArrayList<CouponBean> mData) {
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
		// The listener is replaced on every bind because recycled rows change position, and each
		// listener captures the current bean and that row's layout.
		viewHolder.ll_coupons.setOnClickListener(new MyOnClick(mData.get(position), viewHolder.ll_coupons));
		viewHolder.coupons_price.setText("¥" + mData.get(position).getDenomination());
		viewHolder.coupons_use.setText("满" + mData.get(position).getCouponCondition() + "元可以使用");
		viewHolder.coupons_platform.setText(mData.get(position).getCouponName());
		// Time fields are parsed as long before formatting, so they must hold numeric strings.
		String dateYearDay1 = DateFormateUtils.getDateYearDay(Long.parseLong(mData.get(position).getCodeGetTime()));
		String dateYearDay2 = DateFormateUtils.getDateYearDay(Long.parseLong(mData.get(position).getInvalidTime()));
		viewHolder.coupons_time.setText(dateYearDay1 + "-" + dateYearDay2);
		// Unclaimed coupons get the unused background and claimed ones the used background.
		if (!mData.get(position).isGet()) {
			viewHolder.ll_coupons.setBackgroundResource(R.drawable.coupons_unused);
		} else {
			viewHolder.ll_coupons.setBackgroundResource(R.drawable.coupons_used);
		}
		return convertView;
	}

	/**
	 * Holds the bean from one bind, so the reply updates the coupon that was tapped even if the
	 * row is reused later.
	 */
	private class MyOnClick implements View.OnClickListener {
		private LinearLayout ll_coupons;
		private CouponBean bean;

		public MyOnClick(CouponBean bean, LinearLayout ll_coupons) {
			this.ll_coupons = ll_coupons;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// Without a network the row is re-enabled and an error toast shown. Without a stored
			// user nothing is sent and the row stays clickable.
			if (HttpUtils.isNetWorkAvailable(context)) {
				Map<String, Object> maps = new HashMap<String, Object>();
				UserBean userBean = DBUserManager.getInstance().find();
				if (userBean != null) {
					// The row stays unclickable while the request is in flight, which blocks
					// repeat claims, and both callbacks make it clickable again.
					ll_coupons.setClickable(false);
					maps.put("userToken", userBean.getUserToken());
					maps.put("couponId", bean.getCouponId());
					if (http == null) http = new FinalHttp();
					AjaxParams params = new AjaxParams();
					// The whole map is sent as one JSON string under the single form field
					// "params".
					params.put("params", JsonUtils.mapToJson(maps));
					http.post(HttpUtils.GETCOUPON, params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String s) {
							super.onSuccess(s);
							LogUtils.i("GETCOUPON:"+s);
							ll_coupons.setClickable(true);
							Map<String, Object> stringObjectMap = JsonUtils.jsonToMap(s);
							// Only returnCode 200 marks the bean claimed, and 400 only reports
							// that it was already claimed. Any other code, a null map or a missing
							// returnCode shows nothing.
							if (stringObjectMap != null && stringObjectMap.get("returnCode") != null
									&& Integer.parseInt(stringObjectMap.get("returnCode").toString()) == 200) {
								showToast("领取优惠券成功");
									bean.setIsGet(true);
									notifyDataSetChanged();
							} else if (stringObjectMap != null && stringObjectMap.get("returnCode") != null
									&& Integer.parseInt(stringObjectMap.get("returnCode").toString()) == 400) {
								showToast("优惠券已领取");
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ll_coupons.setClickable(true);
							ToastUtil.showToast(strMsg);
						}
					});
				}
			} else {
				ll_coupons.setClickable(true);
				ToastUtil.showToast(R.string.network_err);
			}
		}
	}

	/**
	 * One Toast is reused, but each call inflates a fresh custom view and centres it with a
	 * 17-pixel offset on both axes. A cancel message sent 600 ms later ends the toast early.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(text);
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 17, 17);
		mToast.show();
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(CANCEL_TOAST, 600);
		}
	}

	/**
	 * Message code for the delayed cancel, which only needs to be distinct within this handler.
	 */
	private final static int CANCEL_TOAST = 100;

	/**
	 * The handler is bound to the thread that creates the adapter, so cancelToast runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CANCEL_TOAST:
				cancelToast();
				break;
			default:
				break;
			}
		};
	};

	public Toast mToast;

	public void cancelToast() {
		if (mToast != null)
			mToast.cancel();
	}

	private class ViewHolder {
		private TextView coupons_use;
		private TextView coupons_platform;
		private TextView coupons_time;
		private TextView coupons_price;
		private LinearLayout ll_coupons;
	}
}
