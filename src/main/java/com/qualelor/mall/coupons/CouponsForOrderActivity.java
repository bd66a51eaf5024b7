/*
 * Lets the user pick a coupon while submitting an order. The total from the launching intent is
 * posted with the user token, and the reply's usable and unusable lists are parsed into two bean
 * lists. Tab switches and data arrival post the same handler message, which points mData at the
 * chosen list and refreshes the single adapter. Tapping a usable coupon whose spend condition the
 * total meets returns it through setResult and closes the screen.
 */
package com.qualelor.mall.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.CouponBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.utils.DateFormateUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单提交时选择优惠券的界面
 */
public class CouponsForOrderActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner,
		AdapterView.OnItemClickListener {
	/**
	 * Extra keys shared with the caller: the chosen coupon goes back under INTENT_COUPON, and the
	 * total arrives as a string under INTENT_TOTAL_PRICE.
	 */
	public static final String INTENT_COUPON = "intent_coupon";
	public static final String INTENT_TOTAL_PRICE = "Intent_total_price";
	private RelativeLayout layout_coupon1, layout_coupon2;
	private TextView coupon_text1, coupon_text2;
	private View coupon_line1, coupon_line2;
	private ListView coupon_listview;
	private CouponsOrderAdapter couponsAdapter;

	/**
	 * mData is the list shown and clicked, and the handler reassigns it to mYesData or mNoData,
	 * which only parseCouponData fills.
	 */
	private ArrayList<CouponBean> mData = new ArrayList<CouponBean>();
	private ArrayList<CouponBean> mYesData = new ArrayList<CouponBean>();
	private ArrayList<CouponBean> mNoData = new ArrayList<CouponBean>();

	private static final int USABLE_COUPON_TYPE = 10;
	private static final int DISABLE_COUPON_TYPE = 11;
	/**
	 * Starts at 0, which matches neither tab, so the first selectTopLayout call from initView
	 * passes its change check.
	 */
	private int selectType = 0;
	private String totalPrice = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_order_activity);
		// initView must run first because it reads totalPrice from the intent, and initData sends
		// that value in the request.
		initView();
		initData();
	}

	private void initData() {
		UserBean userBean = DBUserManager.getInstance().find();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("userToken", userBean.getUserToken());
		maps.put("totalPrice", totalPrice);
		HttpUtils
				.post2HttpFinal(maps, HttpUtils.COUPONS_FOR_ORDER_HOST, 0,this);
	}

	private void initView() {
		setTopTitle("优惠券");
		hideTopRight();
		totalPrice = getIntent().getStringExtra(INTENT_TOTAL_PRICE);
		layout_coupon1 = (RelativeLayout) findViewById(R.id.layout_order_coupon1);
		layout_coupon2 = (RelativeLayout) findViewById(R.id.layout_order_coupon2);
		coupon_text1 = (TextView) findViewById(R.id.coupon_order_text1);
		coupon_text2 = (TextView) findViewById(R.id.coupon_order_text2);
		coupon_line1 = findViewById(R.id.coupon_order_line1);
		coupon_line2 = findViewById(R.id.coupon_order_line2);
		coupon_listview = (ListView) findViewById(R.id.coupon_order_listview);
		couponsAdapter = new CouponsOrderAdapter(this, mData);
		coupon_listview.setAdapter(couponsAdapter);
		coupon_listview.setOnItemClickListener(this);
		layout_coupon1.setOnClickListener(this);
		layout_coupon2.setOnClickListener(this);
		selectTopLayout(USABLE_COUPON_TYPE);
	}

	private void selectTopLayout(int type) {
		// Re-selecting the current tab does nothing. Otherwise both tabs are reset to the default
		// colour, and only the chosen one gets the pressed colour and a visible underline.
		if (type != selectType) {
			selectType = type;
			coupon_text1.setTextColor(this.getResources().getColor(R.color.main_font_color_def));
			coupon_text2.setTextColor(this.getResources().getColor(R.color.main_font_color_def));
			coupon_line1.setBackgroundColor(this.getResources().getColor(R.color.main_font_color_def));
			coupon_line2.setBackgroundColor(this.getResources().getColor(R.color.main_font_color_def));
			if (type == USABLE_COUPON_TYPE) {
				coupon_line2.setVisibility(View.GONE);
				coupon_line1.setVisibility(View.VISIBLE);
				coupon_text1.setTextColor(this.getResources().getColor(R.color.main_font_color_press));
				coupon_line1.setBackgroundColor(this.getResources().getColor(R.color.main_font_color_press));
			} else if (type == DISABLE_COUPON_TYPE) {
				coupon_line1.setVisibility(View.GONE);
				coupon_line2.setVisibility(View.VISIBLE);
				coupon_text2.setTextColor(this.getResources().getColor(R.color.main_font_color_press));
				coupon_line2.setBackgroundColor(this.getResources().getColor(R.color.main_font_color_press));
			}
			// The handler field is set when the activity object is built, before onCreate, so even
			// the first call shows the still-empty usable list until data arrives.
			if (mHandler != null)
				mHandler.sendEmptyMessage(MSG_WHAT);
		}
	}

	private static final int MSG_WHAT = 100;
	/**
	 * The handler runs on the thread that created it, so the list swap and adapter refresh happen
	 * there. Reassigning mData keeps onItemClick indexing the list the adapter displays.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_WHAT) {
				hideProgressBar();
				if (selectType == USABLE_COUPON_TYPE) {
					mData = mYesData;
				} else if (selectType == DISABLE_COUPON_TYPE) {
					mData = mNoData;
				}
				couponsAdapter.refresh(mData);
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_order_coupon1:
			selectTopLayout(USABLE_COUPON_TYPE);
			break;
		case R.id.layout_order_coupon2:
			selectTopLayout(DISABLE_COUPON_TYPE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {

	}

	@Override
	public void onSuccessData(String s, int type) {
		if (s != null) {
			if (type == 0) {
				// The reply must carry both noList and yesList. The message is posted only after
				// both lists are parsed.
				Map<String, Object> couponMap = JsonUtils.returnDatasJsontomap(s);
				List<Map>  noList = JSON.parseArray(couponMap.get("noList").toString(), Map.class);
				List<Map> yesList = JSON.parseArray(couponMap.get("yesList").toString(), Map.class);
				parseCouponData(noList, false);
				parseCouponData(yesList, true);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_WHAT);
				}
			}
		}
	}

	/**
	 * parse coupon data
	 * 
	 * @param data
	 */
	private void parseCouponData(List<Map> data, boolean isUsable) {
		// A null or empty list adds nothing, and beans are appended without clearing the target
		// list first.
		if (data != null && data.size() >= 1) {
			for (int i = 0; i < data.size(); i++) {
				Map couponMap = data.get(i);
				CouponBean couponBean = new CouponBean();
				couponBean.setCouponId(couponMap.get("id").toString());
				couponBean.setCouponCondition(couponMap.get("couponCondition").toString());
				couponBean.setCouponRange(couponMap.get("couponRange").toString());
				// The start date comes from validBegin when it is present and non-empty, then from
				// codeGetTimenew, and is otherwise empty. Dates are stored already formatted, so
				// CouponsOrderAdapter shows them without parsing.
				if (couponMap.get("validBegin") != null && !couponMap.get("validBegin").toString().equals("")) {
					couponBean.setCodeGetTime(DateFormateUtils.getDateYearDay(Long.parseLong(couponMap.get("validBegin")
							.toString())));
				} else if (couponMap.get("codeGetTimenew") != null) {
					couponBean.setCodeGetTime(DateFormateUtils.getDateYearDay(Long.parseLong(couponMap
							.get("codeGetTimenew").toString())));
				} else {
					couponBean.setCodeGetTime("");
				}
				if (couponMap.get("invalidTimenew") != null) {
					couponBean.setInvalidTime(DateFormateUtils.getDateYearDay(Long.parseLong(couponMap
							.get("invalidTimenew").toString())));
				} else {
					couponBean.setInvalidTime("");
				}
				couponBean.setIsGet(couponMap.get("isCouponGet").toString().equals("1"));
				couponBean.setDenomination(couponMap.get("denomination").toString());
				couponBean.setCodeStatus(couponMap.get("codeStatus").toString());
				couponBean.setCouponName(couponMap.get("couponName").toString());
				couponBean.setCodeNo(couponMap.get("codeNo").toString());
				if (isUsable) {
					mYesData.add(couponBean);
				} else {
					mNoData.add(couponBean);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on the unusable tab do nothing. For example, a total of "100" against a condition
		// of "150" gives 100 < 150, so a toast refuses it, while a condition of "100" passes
		// because the test is inclusive.
		if (selectType == USABLE_COUPON_TYPE) {
			double tPrice = Double.parseDouble(totalPrice);
			double cPrice = Double.parseDouble(mData.get(position).getCouponCondition());
			if (tPrice >= cPrice) {
				Intent intent = new Intent();
				// putExtra takes the bean as a Serializable or Parcelable extra, so CouponBean
				// must be one of these.
				intent.putExtra(INTENT_COUPON, mData.get(position));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showToast("总额不够不能使用该优惠券");
			}
		}
	}
}
