/*
 * Shows one order's details, fetches the full order from the server, and lets the user pay,
 * confirm receipt or cancel it. onCreate reads the order from the launching intent, initUI binds
 * the views, and iniTData posts a request of type 0. onSuccessData parses that reply into the
 * shared field bean and posts MSG_SUCCESS to mHandler, which fills the views and calls setState to
 * choose the bottom buttons. onClick starts the confirm-receipt request (type 2), the
 * cancel-reason dialog and cancel request (type 1), or the pay screen, and a successful type 1 or
 * 2 reply finishes the activity. When the intent order's parent status is "0", the sub-order
 * endpoints and reply layout are used; otherwise the big-order ones are used.
 */
package com.qualelor.mall.percenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.DateFormateUtils;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ProgressDialogUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.OpenListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for list taps, button clicks and HTTP callbacks, so every reply arrives
 * in onSuccessData, onFailure or onSuccessErrData tagged with the request type given when it was
 * posted.
 */
public class MyOrderDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, HttpUtils.HttpFinalListenner {

	private OpenListView listView;
	private MyOrderProductAdapter adapter;
	/**
	 * Starts empty and is only the adapter's initial list; the handler later refreshes the adapter
	 * with bean's goods.
	 */
	List<GoodsBean> goodsData = new ArrayList<GoodsBean>();
	private TextView shopName, payState, orderTotal, orderID,ydhm_txt,wlgs_txt;
	private TextView invoice_info, order_time, payment_method, commodity_amount, discount_amount, totalPrice;
	private TextView bottomotalPrice, consignee_name, consignee_phone, consignee_address;
	private LinearLayout bottomLayout,ll_wlxx,ll_ydhm;
	private View view1,view2;
	private LinearLayout goPayLayout;
	private Button goPayBtn, okBtn, cancelBtn;
	/**
	 * Extra key under which callers must put a Parcelable OrderBean; onCreate finishes at once
	 * when it is absent.
	 */
	public static final String INTENT_NAME_ORDER = "Order_Code_Name_order";
	/**
	 * Its parent status chooses the endpoints and the reply parsing, and with its son count it
	 * chooses which code is shown as the order number.
	 */
	private OrderBean intentOrderBean;
	/**
	 * Stays null until the first type 0 reply, then is reused rather than replaced; the handler
	 * and setState skip their work while it is null, and the click and item handlers read it
	 * directly.
	 */
	private OrderBean bean = null;

	/**
	 * The only message code the handler acts on; onSuccessData sends it once bean is fully built.
	 */
	public static final int MSG_SUCCESS = 1002;
	/**
	 * Holds the latest cancel-reason dialog; cancelOrderDialog replaces it on each tap and
	 * cancelReason dismisses it.
	 */
	private Dialog dialog;
	private EditText reasonEdt;
	private Button reasonCancelBtn, reasonOkBtn;
	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * creates the activity, and the view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SUCCESS:
				if (bean != null) {
					// Gives the adapter the goods list parsed in onSuccessData, including each
					// line's attached gifts.
					adapter.refrush(bean.getGoodsBeans());
					// Logistics text is set only when the reply carried it; onSuccessData has
					// already made these rows visible in that case.
					if(bean.getLogisticsInfor() != null){
						wlgs_txt.setText(bean.getLogisticsInfor());
					}
					if(bean.getTrackingNum() != null){
						ydhm_txt.setText(bean.getTrackingNum());
					}
					consignee_name.setText(bean.getDeliveryBean().getConsignee());
					consignee_phone.setText(bean.getDeliveryBean().getAddressMoblie());
					// The four address parts are joined with no separator, in province, city,
					// county, detail order.
					consignee_address.setText(bean.getDeliveryBean().getAddressProvince()
							+ bean.getDeliveryBean().getAddressCity() + bean.getDeliveryBean().getAddressCounty()
							+ bean.getDeliveryBean().getAddressDetail());
					shopName.setText(bean.getShopName());
					// The count is the number of goods lines, not the sum of quantities, and the
					// freight is fixed text; for lines of 2 at 10.00 and 1 at 5.50 this reads
					// 共2件商品 合计：¥25.50.
					orderTotal.setText("共" + bean.getGoodsBeans().size() + "件商品 合计：¥" + getTotalPrice(bean.getGoodsBeans())
							+ "（含运费¥0.00）");
					// A sub-order whose parent has exactly one son shows the parent code; any
					// other case shows the order code, which for a big order is also the
					// bigOrderId.
					if(intentOrderBean.getParentStatus().equals("0") && intentOrderBean.getSonNum() == 1){
						orderID.setText("订单号:" + bean.getParentCode());
					}else{
						orderID.setText("订单号:" + bean.getOrderCode());
					}
					// createTime must be a numeric string of milliseconds, or Long.parseLong
					// throws.
					order_time.setText("下单时间:" + DateFormateUtils.getDateByMill(Long.parseLong(bean.getTime())));
					//发票状态
					if (bean.getIsInvoice() != null && bean.getIsInvoice().equals("1")) {
						//发票类型
						if (bean.getInvoiceType().equals("0")) {
							String title = "普通发票: " + bean.getInvoiceTitle();
							// The colon splits the styles; in "普通发票: ABC" the colon is at index 4,
							// so the label spans 0 to 4 in black, and from index 5 the space and
							// title are gray, leaving the colon itself unstyled.
							SpannableString ss = new SpannableString(title);
							// 设置部分字体（普通发票）为黑色
							ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
									title.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// 抬头
							ss.setSpan(new ForegroundColorSpan(Color.GRAY),
									title.indexOf(":") + 1, title.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							invoice_info.setText(ss);
						} else if (bean.getInvoiceType().equals("1")) {
							// An invoice type other than "0" or "1" sets nothing, so the field
							// keeps the empty text from initUI or the text from an earlier
							// refresh.
							invoice_info.setText("增值税发票");
						}
					} else {
						invoice_info.setText("不开发票");
					}
					// Only "1" means online payment; null or any other value shows cash on
					// delivery.
					if (bean.getPayStyle() != null && bean.getPayStyle().equals("1")) {
						payment_method.setText("在线支付");
					} else {
						payment_method.setText("货到付款");
					}
					// Each amount goes through getPrice, so a missing price shows as 0.00 rather
					// than failing.
					commodity_amount.setText("¥" + getPrice(bean.getOldPrice()));
					discount_amount.setText("¥" + getPrice(bean.getOrderPrePrice()));
					totalPrice.setText("¥" + getPrice(bean.getAllPrice()));
					bottomotalPrice.setText("¥" + getPrice(bean.getAllPrice()));
					// Runs last so the status label and buttons match the order status just
					// parsed.
					setState(payState, bean);

				}
				
			
				break;
			}
		};

	};

	/**
	 * Null gives "0.00"; otherwise the string is parsed as a double and formatted to two decimals
	 * with DecimalFormat's default half-even rounding, so "12.5" becomes "12.50" and "0.125"
	 * becomes "0.12". A non-numeric string throws NumberFormatException.
	 */
	private String getPrice(String priceStr) {
		String s;
		if (priceStr != null) {

			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			s = decimalFormat.format(Double.parseDouble(priceStr));
		} else {

			s = "0.00";
		}
		return s;
	}

	/**
	 * A null or empty list gives "0.00"; otherwise it sums count times newPrice over all lines,
	 * with two decimals. Each newPrice must be a numeric string, or parseDouble throws.
	 */
	private String getTotalPrice(List<GoodsBean> data) {
		String s;
		if (data != null && data.size() > 0) {

			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			double price = 0;
			for (GoodsBean cartitembean : data) {
				double itemPrice = Double.parseDouble(cartitembean.getNewPrice());
				int itemTotalCount = cartitembean.getCount();
				price += itemTotalCount * itemPrice;
			}
			s = decimalFormat.format(price);
		} else {

			s = "0.00";
		}
		return s;
	}

	/**
	 * initUI must run before iniTData, because the reply handling touches the views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_details_activity);
		intentOrderBean = getIntent().getParcelableExtra(INTENT_NAME_ORDER);
		// Without an order there is nothing to query, and returning early keeps the view setup
		// from running.
		if(intentOrderBean == null){
			finish();
			return;
		}
		initUI();
		iniTData();
	}

	/**
	 * Posts as request type 0 with the stored user's token. A sub-order is queried by its id with
	 * an empty sonSum, and a big order by its parent code as bigOrderId.
	 */
	private void iniTData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userToken", DBUserManager.getInstance().find().getUserToken());
		if(intentOrderBean.getParentStatus().equals("0")){
			map.put("orderId", intentOrderBean.getOrderId());
			map.put("sonSum","");
			HttpUtils.postHttpFinal(map, HttpUtils.QUERY_SON_ORDER_DETAIL_HOST, 0, this);
		}else{
			map.put("bigOrderId", intentOrderBean.getParentCode());
			HttpUtils.postHttpFinal(map, HttpUtils.QUERY_BIG_ORDER_DETAIL_HOST, 0, this);
		}
	}

	/**
	 * Binds every view, clears the text fields, attaches the empty-list adapter and hides the
	 * bottom bar until a reply decides the buttons.
	 */
	private void initUI() {
		setTopTitle(getString(R.string.order_details));
		hideTopRight();
		ll_wlxx = (LinearLayout) findViewById(R.id.ll_wlxx);
		ll_ydhm = (LinearLayout) findViewById(R.id.ll_ydhm);
		ydhm_txt = (TextView) findViewById(R.id.ydhm_txt);
		wlgs_txt = (TextView) findViewById(R.id.wlgs_txt);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		consignee_name = (TextView) findViewById(R.id.consignee_name_txt);
		consignee_phone = (TextView) findViewById(R.id.consignee_phone_txt);
		consignee_address = (TextView) findViewById(R.id.consignee_address_txt);
		consignee_name.setText("");
		consignee_phone.setText("");
		consignee_address.setText("");
		shopName = (TextView) findViewById(R.id.details_ShopName_txt);
		payState = (TextView) findViewById(R.id.details_pay_state_txt);
		listView = (OpenListView) findViewById(R.id.details_listview);
		adapter = new MyOrderProductAdapter(this, goodsData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		orderTotal = (TextView) findViewById(R.id.details_total_txt);
		orderTotal.setText("");
		orderID = (TextView) findViewById(R.id.details_orderId_txt);
		orderID.setText("");
		invoice_info = (TextView) findViewById(R.id.invoice_info_txt);
		invoice_info.setText("");
		order_time = (TextView) findViewById(R.id.order_time_txt);
		payment_method = (TextView) findViewById(R.id.payment_method_txt);
		commodity_amount = (TextView) findViewById(R.id.commodity_amount_txt);
		discount_amount = (TextView) findViewById(R.id.discount_amount_txt);
		totalPrice = (TextView) findViewById(R.id.order_totals_txt);
		bottomotalPrice = (TextView) findViewById(R.id.total_price_Txt);
		bottomotalPrice.setText("");
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		goPayLayout = (LinearLayout) findViewById(R.id.go_pay_layout);
		okBtn = (Button) findViewById(R.id.confirm_receipt_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_order_btn);
		goPayBtn = (Button) findViewById(R.id.go_pay_btn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		goPayBtn.setOnClickListener(this);

		bottomLayout.setVisibility(View.GONE);
		// bean is still null on first creation, so this call changes nothing until the handler
		// calls it again.
		setState(payState, bean);
	}

	/**
	 * Picks the bottom bar first: status 2 shows only the confirm button, 0 shows the pay area
	 * with its button, 6 shows the pay area without the pay or confirm button, and any other
	 * status hides the whole bar. Then the switch sets the label and its color.
	 */
	private void setState(TextView typeTxt, OrderBean bean) {

		if (bean != null) {
			Resources res = getResources();
			if (bean.getType() == 2) {
				bottomLayout.setVisibility(View.VISIBLE);
				goPayLayout.setVisibility(View.GONE);
				okBtn.setVisibility(View.VISIBLE);

			} else if (bean.getType() == 0) {
				bottomLayout.setVisibility(View.VISIBLE);
				goPayLayout.setVisibility(View.VISIBLE);
				goPayBtn.setVisibility(View.VISIBLE);
				okBtn.setVisibility(View.GONE);

			} else if (bean.getType() == 6) {
				bottomLayout.setVisibility(View.VISIBLE);
				goPayLayout.setVisibility(View.VISIBLE);
				goPayBtn.setVisibility(View.GONE);
				okBtn.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
			// Statuses 1 and 6 share a label, as do 31 and 32; an unlisted status leaves the
			// label's text and color as they were.
			switch (bean.getType()) {
			case 0:
				typeTxt.setText("待付款");
				typeTxt.setTextColor(res.getColor(R.color.payment_color));
				break;
			case 1:
				typeTxt.setText("待发货");
				typeTxt.setTextColor(res.getColor(R.color.payment_color));
				break;
			case 2:
				typeTxt.setText("待收货");
				okBtn.setText("确认收货");
				typeTxt.setTextColor(res.getColor(R.color.receive_color));
				break;
			case 6:// 待发货
				typeTxt.setText("待发货");
				typeTxt.setTextColor(res.getColor(R.color.payment_color));
				break;
			case 31:// 已完成
				typeTxt.setText("已完成");
				typeTxt.setTextColor(res.getColor(R.color.finish_color));
				break;
			case 30:// 已取消
				typeTxt.setText("已取消");
				typeTxt.setTextColor(res.getColor(R.color.invalid_color));
				break; 
			case 32:
				typeTxt.setText("已完成");
				typeTxt.setTextColor(res.getColor(R.color.finish_color));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles both the activity's buttons and the cancel dialog's buttons, whose ids come from the
	 * layout inflated in cancelOrderDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_receipt_btn:
				// The shared dialog instance is reconfigured on every tap, so its texts and
				// listener always belong to this screen when it shows.
				DialogUtils.getInstance(this).setDialogCancel("取消");
				DialogUtils.getInstance(this).setDialogOk("确定");
				DialogUtils.getInstance(this).setDialogContant("确认收货请收到货后，再确认收货！否则您可能钱货两空");
				DialogUtils.getInstance(this).setOnDialogClickListen(new DialogUtils.OnDialogClickListen() {
			
			@Override
			public void onOKClickListen() {
				DialogUtils.dismiss();
				// The id is sent with a trailing comma; for a big order orderId already joins the
				// sub-order ids, so this sends a list such as "7,8,".
				checkSendDo(bean.getOrderId() + ",");
			}
		});
		DialogUtils.getInstance(this).show();
		break;

		case R.id.cancel_order_btn:
			cancelOrderDialog();

			break;
		case R.id.cancel:
			cancelReason();
			break;
		case R.id.ok:
			// An empty reason only shows a toast and leaves the dialog open so the user can type
			// one.
			if (TextViewUtils.checkTextIsEmpty(reasonEdt)) {
				ToastUtil.showToast("取消订单原因不能为空");
				break;
			}
			//隐藏软件盘
			InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden using the edit field's window token before its dialog is
	        // dismissed.
	        imm.hideSoftInputFromWindow(reasonEdt.getWindowToken(), 0);
			cancelReason();
			// The reason is read after dismissal; the dismissed field still holds the text typed.
			cancelOrder(reasonEdt.getText().toString());
			break;
		case R.id.go_pay_btn:
			Intent goPayIntent = new Intent(this, PayActivity.class);
			// The pay screen receives the order total and the order code under these two keys.
			goPayIntent.putExtra("ALLPRICE_NAME", bean.getAllPrice());
			goPayIntent.putExtra("PAYACTIVITY_NAME", bean.getOrderCode());
			startActivity(goPayIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 确认收货
	 */
	private void checkSendDo(String ids) {
		// Sends status "31", the code setState labels as finished, as request type 2. The progress
		// dialog shown here is closed by whichever callback answers.
		UserBean userBean = DBUserManager.getInstance().find();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("userToken", userBean.getUserToken());
		maps.put("ids", ids);
		maps.put("orderStatus", "31");
		HttpUtils.post2HttpFinal(maps, HttpUtils.ORDER_DELIVERER_SEND_DO, 2, this);
		ProgressDialogUtils.showDialog(this);
	}

	/**
	 * A sub-order is cancelled by orderCode with orderCancelRemark, and a big order by parentCode
	 * with reason. Both use request type 1, whose success finishes the activity.
	 */
	private void cancelOrder(String reasonStr) {
		UserBean userBean = DBUserManager.getInstance().find();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("userToken", userBean.getUserToken());
		if(intentOrderBean.getParentStatus().equals("0")){
			maps.put("orderCode", bean.getOrderCode());
			maps.put("orderCancelRemark", reasonStr);
			HttpUtils.post2HttpFinal(maps, HttpUtils.CANCLE_ORDER_SON_HOST, 1, this);
		}else{
			maps.put("parentCode", bean.getParentCode());
			maps.put("reason", reasonStr);
			HttpUtils.post2HttpFinal(maps, HttpUtils.CANCLE_ORDER_PARENT_HOST, 1, this);
		}
		
		ProgressDialogUtils.showDialog(this);
	}

	/**
	 * Does nothing when no dialog was ever created or it is already hidden, so both dialog buttons
	 * can call it.
	 */
	private void cancelReason() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Builds a fresh dialog on each tap and reassigns the reason field and buttons, so onClick
	 * always reads the field of the dialog now showing.
	 */
	private void cancelOrderDialog() {

		dialog = new Dialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.cancel_order_dialog_layout, null);
		reasonEdt = (EditText) view.findViewById(R.id.txt);
		reasonCancelBtn = (Button) view.findViewById(R.id.cancel);
		reasonOkBtn = (Button) view.findViewById(R.id.ok);
		reasonCancelBtn.setOnClickListener(this);
		reasonOkBtn.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * Used for every request type; it closes the progress dialog even for type 0, which never
	 * opened one, and shows the network error text.
	 */
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg,int type) {
		ProgressDialogUtils.cancelDialog();
		ToastUtil.showToast(R.string.network_err);
	}

	/**
	 * Type 0 builds bean from the detail reply, type 1 is a finished cancellation, and type 2 a
	 * finished receipt confirmation.
	 */
	@Override
	public void onSuccessData(String s,int type) {
		LogUtils.i(s);
		if(type == 0){
			if(intentOrderBean.getParentStatus().equals("0")){
				
				// Sub-order reply: the order fields sit in the nested orderAndAddress JSON string,
				// and the invoice title in userInvoice when present.
				Map<String, Object> map = JsonUtils.returnDatasJsontomap(s);
				if(bean == null){
					// An existing bean is kept, so a second reply overwrites its fields instead of
					// starting from scratch.
					bean = new OrderBean();
				}
				if(map != null && map.size() > 0){
				 Map<String, Object> userInvoice;
				if(map.get("userInvoice") != null){
				 userInvoice=JsonUtils.returnDatasJsontomap(map.get("userInvoice").toString());
				bean.setInvoiceTitle(userInvoice.get("inLookedup").toString());
				}
				// orderAndAddress is stored as text in the map, so it is parsed again into its own
				// map.
				Map<String, Object> orderAndAddress = JSON.parseObject(map.get("orderAndAddress").toString(), Map.class);
				if(orderAndAddress.get("expressCompany") != null){
					bean.setLogisticsInfor(orderAndAddress.get("expressCompany").toString());
					// These rows and their dividers are made visible only here and never hidden
					// again, so they appear once a reply has carried the value.
					ll_wlxx.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
				}
				if(orderAndAddress.get("expressNo") != null){
					bean.setTrackingNum(orderAndAddress.get("expressNo").toString());
					ll_ydhm.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
				}
				// These keys must be present, since toString on a missing entry throws; optional
				// keys are checked for null first.
				bean.setOldPrice(orderAndAddress.get("orderOldPrice").toString());
				bean.setOrderPrePrice(orderAndAddress.get("orderPrePrice").toString());
				bean.setAllPrice(orderAndAddress.get("orderPrice").toString());
				// The parent status is copied from the intent order rather than read from the
				// reply.
				bean.setParentStatus(intentOrderBean.getParentStatus());
				bean.setOrderId(orderAndAddress.get("id").toString());
				bean.setParentCode(orderAndAddress.get("parentCode").toString());
				bean.setOrderCode(orderAndAddress.get("orderCode").toString());
				if(orderAndAddress.get("merchantName") != null){
					bean.setShopName(orderAndAddress.get("merchantName").toString());
				}else{
					bean.setShopName("");
				}
				
				bean.setTime(orderAndAddress.get("createTime").toString());
				bean.setIsInvoice(orderAndAddress.get("isInvoice").toString());
				if (orderAndAddress.get("invoiceType") != null) {
					bean.setInvoiceType(orderAndAddress.get("invoiceType").toString());		
				}else{
					// A missing invoice type counts as "0", so an invoiced order then shows the
					// ordinary-invoice line with its title.
					bean.setInvoiceType("0");					
				}
				bean.setPayStyle(orderAndAddress.get("orderLinePay").toString());
				// orderStatus must be an integer string; it becomes the type that setState maps to
				// labels and buttons.
				bean.setType(Integer.parseInt(orderAndAddress.get("orderStatus").toString()));
				if (orderAndAddress.get("payClient") != null) {
					bean.setPayClient(orderAndAddress.get("payClient").toString());
				}
				DeliveryBean deliveryBean = new DeliveryBean();
				deliveryBean.setAddressDetail(orderAndAddress.get("shippingAddress").toString());
				deliveryBean.setAddressCity(orderAndAddress.get("shippingCity").toString());
				deliveryBean.setAddressCounty(orderAndAddress.get("shippingCounty").toString());
				deliveryBean.setAddressMoblie(orderAndAddress.get("shippingMobile").toString());
				deliveryBean.setConsignee(orderAndAddress.get("shippingPerson").toString());
				deliveryBean.setAddressProvince(orderAndAddress.get("shippingProvince").toString());
				deliveryBean.setAddressId(orderAndAddress.get("shoppingAddrId").toString());
				bean.setDeliveryBean(deliveryBean);
				// Each goods line becomes a GoodsBean whose price and count later feed
				// getTotalPrice.
				List<Map> orderGoodss = JSON.parseArray(orderAndAddress.get("orderGoodss").toString(), Map.class);
				List<GoodsBean> goodsBeans = new ArrayList<GoodsBean>();
				for (int j = 0; j < orderGoodss.size(); j++) {
					Map<String, Object> gMap = orderGoodss.get(j);
					GoodsBean gBean = new GoodsBean();
					    gBean.setGoods_id(gMap.get("goodsInfoId").toString());
					    gBean.setGoodsproductId(gMap.get("goodsId").toString());
					    gBean.setGoodsDeno(gMap.get("goodsDeno").toString());
						gBean.setCount(Integer.parseInt(gMap.get("goodsInfoNum").toString()));
						gBean.setProductInfo(gMap.get("specValue").toString());
						if (gMap.get("goodsCouponPrice") != null) {
							gBean.setGoodsCouponPrice(gMap.get("goodsCouponPrice").toString());
							
						}
						

						gBean.setOldPrice(gMap.get("goodsInfoOldPrice").toString());
						gBean.setNewPrice(gMap.get("goodsInfoPrice").toString());
						// The image URL is built from the SKU's image id at the IMG_TYPE_220 size.
						Map<String, Object> productSku = JSON.parseObject(gMap.get("productSku").toString(), Map.class);
						gBean.setGoods_image(ImageUtils.getImageURL(productSku.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
						gBean.setProductName(productSku.get("goodsInfoName").toString());
						
						List<GoodsBean> gifGoods = new ArrayList<GoodsBean>();
						// Each gift entry carries three more JSON strings, giftObj, productObj and
						// skuObj, each parsed on its own.
						List<Map> giftObj = JSON.parseArray(gMap.get("giftObj").toString(), Map.class);
						if(giftObj != null && giftObj.size() > 0){
							for (int k = 0; k < giftObj.size(); k++) {
								Map<String, Object> gifMap = giftObj.get(k);
								GoodsBean giftBean = new GoodsBean();
								giftBean.setGoods_id(gifMap.get("goodSkuId").toString());
								
								Map<String, Object> giftObjMap = JSON.parseObject(gifMap.get("giftObj").toString(), Map.class);
								giftBean.setCount(Integer.parseInt(giftObjMap.get("gifNum").toString()));
								
								Map<String, Object> productObj = JSON.parseObject(gifMap.get("productObj").toString(), Map.class);
								giftBean.setGoodsproductId(productObj.get("id").toString());
								if (productObj.get("goodsName") != null) {
									giftBean.setProductName(productObj.get("goodsName").toString());
								}
									
								if (productObj.get("goodsDeno") != null) {
									giftBean.setGoodsDeno(productObj.get("goodsDeno").toString());
								}
								if (productObj.get("goodsPrice") != null) {
									giftBean.setNewPrice(productObj.get("goodsPrice").toString());
								}
								if (productObj.get("goodsScore") != null) {
									giftBean.setGoodsScore(Double.parseDouble(productObj.get("goodsScore").toString()));
								}
								
								Map<String, Object> skuObj = JSON.parseObject(gifMap.get("skuObj").toString(), Map.class);
								// A name from skuObj replaces the one from productObj when both
								// are present.
								if (skuObj.get("goodsName") != null) {
									giftBean.setProductName(skuObj.get("goodsName").toString());
								}
								if (skuObj.get("goodsInfoImgId") != null) {
									giftBean.setGoods_image(ImageUtils.getImageURL(skuObj.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
								}
								giftBean.setProductInfo(gifMap.get("specValue").toString());
								gifGoods.add(giftBean);
							}
						}
						
						// Gifts are attached to their goods line, not added to the list of lines.
						gBean.setGigGoodsBeans(gifGoods);
					goodsBeans.add(gBean);
				}
				bean.setGoodsBeans(goodsBeans);
				}else{
					// An empty or unparsed reply returns without posting MSG_SUCCESS, so the views
					// stay as initUI left them.
					return;
				}
			}else{
				// Big-order reply: prices and bigOrderId sit at the top level, and each
				// sub-order's data is in orderList.
				Map<String, Object> map = JsonUtils.returnDatasJsontomap(s);
				if(bean == null){
					bean = new OrderBean();
				}
				bean.setOldPrice(map.get("orderOldPrice").toString());
				bean.setOrderPrePrice(map.get("orderPrePrice").toString());
				bean.setAllPrice(map.get("orderPrice").toString());
				bean.setParentStatus(intentOrderBean.getParentStatus());
				// Reset before the loop appends ids; because bean is reused, a later reply would
				// otherwise extend the old list.
				bean.setOrderId("");
				bean.setParentCode(map.get("bigOrderId").toString());
				// Both codes hold the bigOrderId, so the pay screen and the order-number line use
				// it.
				bean.setOrderCode(map.get("bigOrderId").toString());
				bean.setShopName("");
				
				List<Map> orderList = JSON.parseArray(map.get("orderList").toString(), Map.class);
				// A single list gathers the goods lines of all sub-orders.
				List<GoodsBean> goodsBeans = new ArrayList<GoodsBean>();
				for(int i = 0;i < orderList.size();i ++){
					Map<String, Object> itemOrder = orderList.get(i);
					Map<String, Object> userInvoice;
					 if (itemOrder.get("userInvoice") != null) {
						 userInvoice=JsonUtils.returnDatasJsontomap(itemOrder.get("userInvoice").toString());											
						 bean.setInvoiceTitle(userInvoice.get("inLookedup").toString());
					}
				// Each pass overwrites the same bean fields, so time, invoice, pay style, status,
				// address and logistics text end up from the last sub-order that set them.
				Map<String, Object> orderAndAddress = JSON.parseObject(itemOrder.get("orderAndAddress").toString(), Map.class);
				// The sub-orders' ids, "7,8", so that confirming receipt sends "7,8," as for one order.
				bean.setOrderId(bean.getOrderId() + (i > 0 ? "," : "") + orderAndAddress.get("id"));
				if(orderAndAddress.get("expressCompany") != null){
					bean.setLogisticsInfor(orderAndAddress.get("expressCompany").toString());
					ll_wlxx.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
				}
				if(orderAndAddress.get("expressNo") != null){
					bean.setTrackingNum(orderAndAddress.get("expressNo").toString());
					ll_ydhm.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
				}
				bean.setTime(orderAndAddress.get("createTime").toString());
				bean.setIsInvoice(orderAndAddress.get("isInvoice").toString());
				if (orderAndAddress.get("invoiceType") != null) {
					bean.setInvoiceType(orderAndAddress.get("invoiceType").toString());		
				}else{
					bean.setInvoiceType("0");					
				}
				bean.setPayStyle(orderAndAddress.get("orderLinePay").toString());
				// The last sub-order's status therefore decides the label and buttons for the
				// whole big order.
				bean.setType(Integer.parseInt(orderAndAddress.get("orderStatus").toString()));
				if (orderAndAddress.get("payClient") != null) {
					bean.setPayClient(orderAndAddress.get("payClient").toString());
				}
				DeliveryBean deliveryBean = new DeliveryBean();
				deliveryBean.setAddressDetail(orderAndAddress.get("shippingAddress").toString());
				deliveryBean.setAddressCity(orderAndAddress.get("shippingCity").toString());
				deliveryBean.setAddressCounty(orderAndAddress.get("shippingCounty").toString());
				deliveryBean.setAddressMoblie(orderAndAddress.get("shippingMobile").toString());
				deliveryBean.setConsignee(orderAndAddress.get("shippingPerson").toString());
				deliveryBean.setAddressProvince(orderAndAddress.get("shippingProvince").toString());
				deliveryBean.setAddressId(orderAndAddress.get("shoppingAddrId").toString());
				bean.setDeliveryBean(deliveryBean);
				List<Map> orderGoodss = JSON.parseArray(orderAndAddress.get("orderGoodss").toString(), Map.class);
				// Lines are appended across sub-orders, so list positions run through the
				// sub-orders in reply order.
				for (int j = 0; j < orderGoodss.size(); j++) {
					Map<String, Object> gMap = orderGoodss.get(j);
					GoodsBean gBean = new GoodsBean();
					    
					    gBean.setGoods_id(gMap.get("goodsInfoId").toString());
					    gBean.setGoodsproductId(gMap.get("goodsId").toString());
					    gBean.setGoodsDeno(gMap.get("goodsDeno").toString());
						gBean.setCount(Integer.parseInt(gMap.get("goodsInfoNum").toString()));
						gBean.setProductInfo(gMap.get("specValue").toString());
						if (gMap.get("goodsCouponPrice") != null) {
							gBean.setGoodsCouponPrice(gMap.get("goodsCouponPrice").toString());
							
						}
						

						gBean.setOldPrice(gMap.get("goodsInfoOldPrice").toString());
						gBean.setNewPrice(gMap.get("goodsInfoPrice").toString());
						Map<String, Object> productSku = JSON.parseObject(gMap.get("productSku").toString(), Map.class);
						gBean.setGoods_image(ImageUtils.getImageURL(productSku.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
						gBean.setProductName(productSku.get("goodsInfoName").toString());
						List<GoodsBean> gifGoods = new ArrayList<GoodsBean>();
						List<Map> giftObj = JSON.parseArray(gMap.get("giftObj").toString(), Map.class);
						if(giftObj != null && giftObj.size() > 0){
							for (int k = 0; k < giftObj.size(); k++) {
								Map<String, Object> gifMap = giftObj.get(k);
								GoodsBean giftBean = new GoodsBean();
								giftBean.setGoods_id(gifMap.get("goodSkuId").toString());
								
								Map<String, Object> giftObjMap = JSON.parseObject(gifMap.get("giftObj").toString(), Map.class);
								giftBean.setCount(Integer.parseInt(giftObjMap.get("gifNum").toString()));
								
								Map<String, Object> productObj = JSON.parseObject(gifMap.get("productObj").toString(), Map.class);
								giftBean.setGoodsproductId(productObj.get("id").toString());
								if (productObj.get("goodsName") != null) {
									giftBean.setProductName(productObj.get("goodsName").toString());
								}
									
								if (productObj.get("goodsDeno") != null) {
									giftBean.setGoodsDeno(productObj.get("goodsDeno").toString());
								}
								if (productObj.get("goodsPrice") != null) {
									giftBean.setNewPrice(productObj.get("goodsPrice").toString());
								}
								if (productObj.get("goodsScore") != null) {
									giftBean.setGoodsScore(Double.parseDouble(productObj.get("goodsScore").toString()));
								}
								
								Map<String, Object> skuObj = JSON.parseObject(gifMap.get("skuObj").toString(), Map.class);
								if (skuObj.get("goodsName") != null) {
									giftBean.setProductName(skuObj.get("goodsName").toString());
								}
								if (skuObj.get("goodsInfoImgId") != null) {
									giftBean.setGoods_image(ImageUtils.getImageURL(skuObj.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
								}
								giftBean.setProductInfo(gifMap.get("specValue").toString());
								gifGoods.add(giftBean);
							}
						}
						
						gBean.setGigGoodsBeans(gifGoods);
					goodsBeans.add(gBean);
				}
				}
				// Stored once after the loop, so the adapter gets every sub-order's lines
				// together.
				bean.setGoodsBeans(goodsBeans);
			}
			// View filling happens in the handler rather than here.
			if(mHandler != null){
				mHandler.sendEmptyMessage(MSG_SUCCESS);
			}
			
		}else if(type == 1){
			// The order is gone from this state, so the screen closes after the toast.
			ProgressDialogUtils.cancelDialog();
			ToastUtil.showToast("取消订单成功");
			finish();
		}else if(type == 2){
			// Receipt is confirmed, so the screen closes after the toast.
			ProgressDialogUtils.cancelDialog();
			ToastUtil.showToast("收货成功");
			finish();
		}
		

	}

	@Override
	public void onSuccessErrData(String status, String message,int type) {
		ProgressDialogUtils.cancelDialog();
		ToastUtil.showToast("数据加载失败");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailsActivity.class);
		intent.putExtra("intent_goods", bean.getGoodsBeans().get(position));
		startActivity(intent);
	}

}
