/*
 * Shows an order-confirmation screen for goods passed in by Intent, lets the user choose address,
 * payment style, invoice and coupon, and submits the order to the server. onCreate reads the
 * extras, initData builds a comma-joined goods id list, and initUI groups the goods by shop name
 * for SubOrderAdapter and shows the total. Each chosen address triggers checkArea, which writes
 * area prices into mData and sets isSend, the flag that gates submission. The submit callbacks
 * store the returned order number in orderBean, and mHandler then opens PayActivity or
 * MyOrderActivity. mData, data, orderBean, couponBean and isSend are shared by all these steps,
 * and order_submit's clickability is switched off while a request is pending.
 */
package com.qualelor.mall.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.CouponBean;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.bean.ShopBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.coupons.CouponsForOrderActivity;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.percenter.AddressManagementActivity;
import com.qualelor.mall.percenter.MyOrderActivity;
import com.qualelor.mall.percenter.PayActivity;
import com.qualelor.mall.percenter.SubOrderAdapter;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.OpenListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认页面
 *
 */
public class ConfirmOrderActivity extends Activity implements View.OnClickListener, HttpUtils.HttpFinalListenner {
    /**
     * Handler message posted once the order number has been stored; it leads to the payment or
     * order-list screen.
     */
    private static final int MSG_WHAT = 99;
    /**
     * Handler message posted by checkArea after it has written area prices into mData.
     */
    private static final int MSG_PRICE_CHANGE = 89;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the four
     * pickers apart.
     */
    private static final int REQUEST_CODE_ADDRESS = 100;
    private static final int REQUEST_CODE_COUPON = 200;
    private static final int REQUEST_CODE_BILL = 300;
    private static final int REQUEST_CODE_PAY_STYLE = 400;
    /**
     * Type tag passed to postHttpFinal; the three HttpFinalListenner callbacks act only when they
     * receive this value.
     */
    private static final int POST_TYPE_SUBMIT = 1;
    //标题
    private TextView top_title;
    private ImageView top_left;
    private TextView top_right;
    private RelativeLayout add_adress;
    private ImageView iv_jiahao_img;
    private TextView tv_shouhuodizhi;
    private TextView goback_result_tv;
    private TextView goback_result_adr;
    private TextView tv_zhifufangshi;
    private TextView tv_paystyle;
    private RelativeLayout pay_style_layout;
    private TextView goback_result_pay;
    private TextView bill_left;
    private TextView tv_bill_style;
    private TextView tv_bill_detail;
    private RelativeLayout layout_bill;
    private TextView tv_kaifabiao;
    private OpenListView item_listview;
    private TextView total_acount;
    private TextView order_submit;
    /**
     * Filled from the "addressIsDefaultId" extra; the submit request reads the address id from
     * orderBean's delivery bean instead.
     */
    private String addressIsDefaultId = "";//地址id
    private String lookedupInfo = "";//发票详情
    /**
     * "1" means online payment and "0" any other style; set from the shown pay style in onCreate
     * and from the pay style picker.
     */
    private String payTypeStr = "1";//在线支付
    private SubOrderAdapter adapter;
    /**
     * Recomputed at submit from the visibility of tv_bill_detail.
     */
    private String isInvoice = "0";//0不需要发票，1需要发票
    /**
     * Goods from the Intent; checkArea overwrites their newPrice in place, and getTotalPrice and
     * parseData read those prices.
     */
    private List<GoodsBean> mData;
    private String shoppingCartId;//购物车id
    private String supplyerId;//供应商id
    private String newToken;
    private String billStyleRequest;//增值税发票--普通发票
    private String PayStyleRequest;//在线支付--货到付款
    /**
     * Goods ids each followed by a comma, e.g. ids 11 and 12 give "11,12,".
     */
    private String goodsinfoId = "";//查询是否能配送
    /**
     * Shop groups shown by the adapter; parseData clears and refills this same list instance, so
     * the adapter keeps a valid reference.
     */
    private List<ShopBean> data = new ArrayList<>();
    /**
     * Scratch map from shop name to its goods, rebuilt on every parseData call.
     */
    private Map<String, List<GoodsBean>> goodsBeanMap = new HashMap<>();
    /**
     * Coupon returned by the coupon picker; null means no discount is applied.
     */
    private CouponBean couponBean = null;
    private TextView dingdanmiaoshu;
    private RelativeLayout layout_use_coupon;
    private TextView couponTxt;
    /**
     * Order being assembled; the handler reads its pay style and its order id, which is set after
     * a successful submit.
     */
    private OrderBean orderBean;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent mintent = null;
            switch (msg.what) {
                // Sent after checkArea has written new prices into mData. The shop groups are
                // rebuilt from mData and the total is recomputed, less any chosen coupon, so the
                // list and the total show the area prices.
                case MSG_PRICE_CHANGE:
                    parseData(mData);
                    adapter.refrush(data);
                    // 代表改价成功了，改价成功后需要重新计算商品总价格
                    total_acount.setText("应付总金额：" + "¥" + getTotalPriceForCoupon());
                    break;
                // Re-enables submit, then opens PayActivity with the order number and the
                // coupon-adjusted total when the pay style is online payment. finish() is called
                // so that Back does not return to an order that has already been submitted.
                case MSG_WHAT:
                    order_submit.setClickable(true);
                    if (orderBean.getPayStyle().equals("在线支付")) {
                        mintent = new Intent(ConfirmOrderActivity.this, PayActivity.class);
                        mintent.putExtra("PAYACTIVITY_NAME", orderBean.getOrderId());
                        mintent.putExtra("ALLPRICE_NAME", getTotalPriceForCoupon() + "");
                    } else {
                        //货到付款
                        mintent = new Intent(ConfirmOrderActivity.this, MyOrderActivity.class);
                    }
                    startActivity(mintent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Cleared when checkArea reports an undeliverable item or fails, or when the address is
     * removed; set again when a new address is chosen or area prices are parsed.
     */
    private boolean isSend = true;
    /**
     * Created lazily by checkArea and reused for later area checks.
     */
    private FinalHttp http = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initUI, because parseData and getTotalPrice read mData. initUI
        // must run before the pay style check, because goback_result_pay is found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_of_order);
        orderBean = new OrderBean();
        orderBean.setType(0);
        shoppingCartId = getIntent().getStringExtra("shoppingCartId");
        supplyerId = getIntent().getStringExtra("supplyerId");
        newToken = getIntent().getStringExtra("newToken");
        order_submit = (TextView) findViewById(R.id.order_submit);
        orderBean.setShoppingCartId(shoppingCartId);
        orderBean.setSupplyerId(supplyerId);
        initData();
        initUI();
        rigClickListener();
        // The shown text comes from the "Config" preference set in initUI, so payTypeStr follows
        // the saved pay style.
        if (goback_result_pay.getText().toString().trim().equals("在线支付")) {
            payTypeStr = "1";
        } else {
            payTypeStr = "0";
        }
        // When the caller passes a default address id, it is stored on orderBean and the area
        // check runs at once with the passed area id, which may change prices.
        if (getIntent().getStringExtra("addressIsDefaultId") != null) {
            addressIsDefaultId = getIntent().getStringExtra("addressIsDefaultId");
            if (orderBean.getDeliveryBean() == null) {
                orderBean.setDeliveryBean(new DeliveryBean());
            }
            orderBean.getDeliveryBean().setAddressId(addressIsDefaultId);

            String aeraID = getIntent().getStringExtra("aeraID");
            checkArea(goodsinfoId, aeraID);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores submit after returning from another screen while the view was disabled.
        order_submit.setClickable(true);
    }

    private void initData() {
        // The old list is emptied before it is replaced by the Intent's list; goodsinfoId is
        // rebuilt only when that list is non-empty.
        if (mData != null && mData.size() > 0) {
            mData.clear();
        }
        mData = getIntent().getParcelableArrayListExtra("IntentDataToConfirmOrder");


        if (mData != null && mData.size() != 0) {
            goodsinfoId = "";
            for (GoodsBean bean : mData) {
                goodsinfoId = goodsinfoId + bean.getGoods_id() + ",";
            }
            orderBean.setGoodsBeans(mData);
        }
    }

    private void initUI() {
        // Groups are built before the adapter is created, so the adapter starts with the filled
        // data list.
        parseData(mData);
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (TextView) findViewById(R.id.top_right);
        iv_jiahao_img = (ImageView) findViewById(R.id.iv_jiahao_img);
        add_adress = (RelativeLayout) findViewById(R.id.add_adress);
        tv_shouhuodizhi = (TextView) findViewById(R.id.tv_shouhuodizhi);
        goback_result_tv = (TextView) findViewById(R.id.goback_result_tv);
        goback_result_adr = (TextView) findViewById(R.id.goback_result_adr);

        tv_zhifufangshi = (TextView) findViewById(R.id.tv_zhifufangshi);
        tv_paystyle = (TextView) findViewById(R.id.tv_paystyle);
        pay_style_layout = (RelativeLayout) findViewById(R.id.pay_style_layout);
        goback_result_pay = (TextView) findViewById(R.id.goback_result_pay);
        bill_left = (TextView) findViewById(R.id.bill_left);
        tv_bill_style = (TextView) findViewById(R.id.tv_bill_style);
        tv_bill_detail = (TextView) findViewById(R.id.tv_bill_detail);
        tv_kaifabiao = (TextView) findViewById(R.id.tv_kaifabiao);
        item_listview = (OpenListView) findViewById(R.id.item_listview);
        total_acount = (TextView) findViewById(R.id.total_acount);
        layout_bill = (RelativeLayout) findViewById(R.id.layout_bill);
        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        top_title.setText("订单确认");

        top_right.setVisibility(View.INVISIBLE);
        adapter = new SubOrderAdapter(this, data);
        item_listview.setAdapter(adapter);
        // The first total shown has no coupon deduction.
        total_acount.setText("应付总金额：" + "¥" + getTotalPrice());


        String addressDetail = getIntent().getStringExtra("addressDetail");
        // Creates the delivery bean here so that onCreate can later set the address id on an
        // existing object.
        if (orderBean.getDeliveryBean() == null) {
            orderBean.setDeliveryBean(new DeliveryBean());
        }
        orderBean.getDeliveryBean().setAddressDetail(addressDetail);


        //收货地址
        if (addressDetail != null && addressDetail.length() > 0) {
            showAddressLayout(true, addressDetail);
        }

        // 默认支付方式显示情况
        tv_zhifufangshi.setVisibility(View.INVISIBLE);
        tv_paystyle.setVisibility(View.VISIBLE);
        goback_result_pay.setVisibility(View.VISIBLE);
        SharedPreferences preferences = this.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // "pay_style" in the "Config" preferences defaults to true, which shows online payment.
        if (preferences.getBoolean("pay_style", true)) {
            goback_result_pay.setText(R.string.online_pay);
        } else {
            goback_result_pay.setText(R.string.goods_pay);
        }
        layout_use_coupon = (RelativeLayout) findViewById(R.id.layout_use_coupon);
        couponTxt = (TextView) findViewById(R.id.mycoupon_right);
        // orderBean's pay style mirrors the shown text; the handler compares that text to pick the
        // next screen.
        orderBean.setPayStyle(goback_result_pay.getText().toString().trim());
    }

    /**
     * 注册按钮监听
     */
    private void rigClickListener() {
        add_adress.setOnClickListener(this);
        pay_style_layout.setOnClickListener(this);
        layout_bill.setOnClickListener(this);
        order_submit.setOnClickListener(this);
        layout_use_coupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_adress:
                Intent intent = new Intent();
                intent.setClass(this, AddressManagementActivity.class);
                // Passes the goods id list and a marker telling the address screen that it was
                // opened from an order.
                intent.putExtra("goodsinfoId", goodsinfoId);
                intent.putExtra("from_class_name", AddressManagementActivity.INTENT_TYPE_FROM_ORDER);
                startActivityForResult(intent, REQUEST_CODE_ADDRESS);
                break;
            case R.id.pay_style_layout:
                Intent payStyleIntent = new Intent();
                payStyleIntent.setClass(this, PayStytleActivity.class);
                startActivityForResult(payStyleIntent, REQUEST_CODE_PAY_STYLE);
                break;
            case R.id.layout_bill:
                Intent billIntent = new Intent();
                billIntent.setClass(this,
                        BillStyleActivity.class);
                startActivityForResult(billIntent, REQUEST_CODE_BILL);
                break;
            case R.id.layout_use_coupon:
                //优惠卷选项
                Intent couponIntent = new Intent(this, CouponsForOrderActivity.class);
                // The coupon screen receives the total before any coupon deduction, as a "0.00"
                // formatted string.
                couponIntent.putExtra("Intent_total_price", getTotalPrice());
                startActivityForResult(couponIntent, REQUEST_CODE_COUPON);
                break;
            case R.id.order_submit:
                // 增值税发票--普通发票
                if (tv_bill_style.getText().toString().equals("增值税发票")) {
                    billStyleRequest = "1";
                } else {
                    billStyleRequest = "0";
                }
                // 发票详情传来的值
                lookedupInfo = tv_bill_detail.getText().toString();

                if (HttpUtils.isNetWorkAvailable(this)) {
                    Map<String, Object> maps = new HashMap<>();
                    // With no stored user, nothing is sent and no message is shown.
                    UserBean userBean = DBUserManager.getInstance().find();
                    if (userBean != null) {
                        // The visibility of the address text doubles as the "address chosen" flag;
                        // showAddressLayout sets it.
                        if (goback_result_adr.getVisibility() != View.VISIBLE) {
                            ToastUtil.showToast("请填写收货地址");
                            break;
                        }
                        if (!isSend) {
                            ToastUtil.showToast("有商品在此收货地址无法送达!");
                            break;
                        }
                        // Blocks repeated taps until one of the submit callbacks makes the view
                        // clickable again.
                        order_submit.setClickable(false);

                        // tv_bill_detail becomes visible only after the invoice picker returns, so
                        // an invoice is requested only in that case.
                        if (tv_bill_detail.getVisibility() == View.INVISIBLE) {
                            isInvoice = "0";
                        } else {
                            isInvoice = "1";
                        }
                        maps.put("userToken", userBean.getUserToken());
                        maps.put("scIds", shoppingCartId);
                        maps.put("supplyIds", supplyerId);
                        //发票类型：1增值税发票，0普通发票
                        maps.put("selectType", billStyleRequest);
                        ///发票信息
                        maps.put("lookedupInfo", lookedupInfo);
                        //收货地址ID
                        maps.put("custAddress", orderBean.getDeliveryBean().getAddressId());
                        //支付方式payTypeStr
                        maps.put("ch_pay", payTypeStr);

                        maps.put("newToken", newToken);
                        ///地区编号
                        maps.put("areaId", HomeFragment.getCityCode());
                        maps.put("userInvoice", "");
                        maps.put("customerRemark", "");
                        maps.put("isinvoice", isInvoice);
                        // An empty couponId is sent when no coupon has been chosen.
                        if (couponBean != null) {
                            maps.put("couponId", couponBean.getCouponId());
                        } else {
                            maps.put("couponId", "");
                        }
                        HttpUtils.postHttpFinal(maps, HttpUtils.SUBMIT_ORDER, POST_TYPE_SUBMIT, this);
                    }
                } else {
                    order_submit.setClickable(true);
                    ToastUtil.showToast(R.string.network_err);
                }
                break;
            default:
                break;
        }
    }

    private void checkArea(final String goodsinfoId, final String aeraID) {
        // Posts {"id": goods ids, "areaId": area} as JSON in the "params" form field and disables
        // submit while waiting. A returnCode of 200 either carries "empty" or a JSON array of
        // "goodsId#price" strings. For example, "12#9.90" sets newPrice "9.90" on the goods with
        // id "12".
        if (HttpUtils.isNetWorkAvailable(this)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("id", goodsinfoId);
            maps.put("areaId", aeraID);
            if (http == null) {
                http = new FinalHttp();
            }
            AjaxParams params = new AjaxParams();
            params.put("params", JsonUtils.mapToJson(maps));
            order_submit.setClickable(false);
            http.post(HttpUtils.CHECKAREA, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    if (s != null && !s.equals("")) {
                        super.onSuccess(s);
                        Map<String, Object> stringObjectMap = JsonUtils.jsonToMap(s);
                        if (stringObjectMap != null && stringObjectMap.get("returnCode") != null) {
                            if (Integer.parseInt(stringObjectMap.get("returnCode").toString()) == 200) {
                                String returnData;
                                returnData = stringObjectMap.get("returnData").toString();
                                if (returnData != null && returnData.equals("empty")) {
                                    ToastUtil.showToast("有商品在此收货地址无法送达！");
                                    // In this branch isSend stays false and the submit view stays
                                    // unclickable.
                                    isSend = false;
                                } else {
                                    try {
                                        JSONArray array = new JSONArray(returnData);
                                        for (int i = 0; i < array.length(); i++) {
                                            String entry = array.getString(i);
                                            // The entry is split at its first '#': the id is the
                                            // text before it and the price is the text after it.
                                            int hashIndex = entry.indexOf("#");
                                            String goodsinforId = entry.substring(0, hashIndex);
                                            String price = entry.substring(hashIndex + 1, entry.length());

                                            // Every goods entry with a matching id is updated,
                                            // including repeated ids.
                                            for (GoodsBean bean : mData) {
                                                if (bean.getGoods_id().equals(goodsinforId)) {
                                                    bean.setNewPrice(price);
                                                }
                                            }
                                            LogUtils.i("CHECKAREA返回的数据：" + "goodsinforId=" + goodsinforId + " ; " + "price="+price);
                                        }
                                        // Regrouping and the total are done through the handler,
                                        // which runs on the main thread.
                                        if (mHandler != null) {
                                            mHandler.sendEmptyMessage(MSG_PRICE_CHANGE);
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.msgStartTime("CHECKAREA：" + e.getMessage());
                                        e.printStackTrace();
                                    }
                                    // Runs even when parsing threw, so submit is re-enabled after
                                    // any non-"empty" 200 reply.
                                    order_submit.setClickable(true);
                                    isSend = true;//允许发送提交订单

                                }
                            }
                        }

                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    ToastUtil.showToast("网络错误！");
                    isSend = false;//禁止发送提交订单
                    LogUtils.msgStartTime("CHECKAREA：" + strMsg);
                }


            });
        } else {
            order_submit.setClickable(true);
            ToastUtil.showToast(R.string.network_err);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; a cancelled picker leaves all state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADDRESS) {
                DeliveryBean bean = (DeliveryBean) intent.getSerializableExtra("addres_bean");
                String beanAddress = bean.getAddressDetail();
                // A non-empty address is shown, replaces the delivery bean, and is checked against
                // the area id that MyApplication maps from province, city and county. An empty
                // address hides the address row and blocks submission.
                if (beanAddress != null && !beanAddress.equals("")) {
                    // 改变收货地址的显示布局
                    showAddressLayout(true, beanAddress);
                    orderBean.setDeliveryBean(bean);
                    isSend = true;
                    //获取地区编号
                    String aeraID = MyApplication.getMyApplication().getAeraID(bean.getAddressProvince(), bean.getAddressCity(), bean.getAddressCounty());
                    checkArea(goodsinfoId, aeraID);
                } else {
                    showAddressLayout(false, null);
                    isSend = false;
                }

            } else if (requestCode == REQUEST_CODE_PAY_STYLE) {
                String paystyle = intent.getStringExtra("PAYSTYLE");
                // Any other value, including null, is treated as payment on delivery ("0").
                if (paystyle != null && paystyle.equals("在线支付")) {
                    payTypeStr = "1";
                } else {
                    payTypeStr = "0";
                }
                tv_zhifufangshi.setVisibility(View.INVISIBLE);
                tv_paystyle.setVisibility(View.VISIBLE);
                goback_result_pay.setVisibility(View.VISIBLE);
                goback_result_pay.setText(paystyle);
                orderBean.setPayStyle(paystyle);


            } else if (requestCode == REQUEST_CODE_BILL) {
                // Showing tv_bill_detail here is what makes isInvoice "1" at submit time.
                String stringstyle = intent.getStringExtra("bill_style");
                String stringdetail = intent.getStringExtra("bill_detail");
                bill_left.setVisibility(View.VISIBLE);
                tv_kaifabiao.setVisibility(View.INVISIBLE);
                tv_bill_style.setVisibility(View.VISIBLE);
                tv_bill_detail.setVisibility(View.VISIBLE);
                tv_bill_style.setText(stringstyle);
                tv_bill_detail.setText(stringdetail);
                orderBean.setInvoiceType(stringstyle);
                orderBean.setInvoiceTitle(stringdetail);
            } else if (requestCode == REQUEST_CODE_COUPON) {
                couponBean = (CouponBean) intent.getParcelableExtra("intent_coupon");
                // A chosen coupon updates its label and the shown total at the same time.
                if (couponBean != null) {
                    couponTxt.setText("优惠" + couponBean.getDenomination());
                    total_acount.setText("应付总金额：" + "¥" + getTotalPriceForCoupon());
                }
            }
        }
    }

    private String getTotalPriceForCoupon() {
        // Subtracts the coupon denomination from the item total and formats the result to two
        // decimals. For example, "100.00" less "20" gives "80.00". Without a coupon, the item
        // total string is returned unchanged.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String s;
        if (couponBean != null) {
            double price = Double.parseDouble(getTotalPrice()) - Double.parseDouble(couponBean.getDenomination());
            s = decimalFormat.format(price);
        } else {
            s = getTotalPrice();
        }
        return s;
    }

    private void showAddressLayout(boolean isShow, String beanAddress) {
        // true shows the address text and hides the add prompt; false does the reverse and empties
        // the text.
        if (isShow) {
            iv_jiahao_img.setVisibility(View.INVISIBLE);
            tv_shouhuodizhi.setVisibility(View.INVISIBLE);
            goback_result_tv.setVisibility(View.VISIBLE);
            goback_result_adr.setVisibility(View.VISIBLE);
            // 获取到了收货地址,将其设置到界面上
            goback_result_adr.setText(beanAddress);

        } else {
            iv_jiahao_img.setVisibility(View.VISIBLE);
            tv_shouhuodizhi.setVisibility(View.VISIBLE);
            goback_result_tv.setVisibility(View.INVISIBLE);
            goback_result_adr.setVisibility(View.INVISIBLE);
            goback_result_adr.setText("");

        }
    }

    /**
     * 获取商品总数
     */
    public int getCount() {
        // Adds up the count field of every goods entry in mData.
        int count = 0;
        for (GoodsBean bean : mData) {
            count += bean.getCount();
        }
        return count;
    }

    /**
     * 获取总价
     */
    public String getTotalPrice() {
        // Sums count times newPrice as doubles, then formats with DecimalFormat's default
        // half-even rounding. For example, 2 × "9.90" + 1 × "5" = 24.8, which gives "24.80".
        double price = 0;
        String format;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        for (GoodsBean bean : mData) {
            price += bean.getCount() * Double.parseDouble(bean.getNewPrice());
        }
        format = decimalFormat.format(price);

        return format;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        // Submit failure only re-enables the button and logs the message; no toast is shown.
        if (type == POST_TYPE_SUBMIT) {
            order_submit.setClickable(true);
            LogUtils.msgStartTime("onFailure提交订单失败原因：" + strMsg);
        }
    }

    @Override
    public void onSuccessData(String s, int type) {
        // Reads "orderNo" from the reply; a missing key throws JSONException, which shows the
        // failure toast instead of moving on.
        if (type == POST_TYPE_SUBMIT) {
            order_submit.setClickable(true);
            try {
                JSONObject jsonObject = new JSONObject(s);
                String orderNO = jsonObject.getString("orderNo");
                orderBean.setOrderId(orderNO);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_WHAT);
                }
            } catch (JSONException e) {
                LogUtils.msgStartTime("提交订单失败原因：" + e.getMessage());
                ToastUtil.showToast("提交订单失败");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        // Called when the server answers with an error status: submit is re-enabled and a failure
        // toast is shown.
        if (type == POST_TYPE_SUBMIT) {
            order_submit.setClickable(true);
            ToastUtil.showToast("提交订单失败");
            LogUtils.msgStartTime("onSuccessErrData提交订单失败原因：" + message);
        }
    }

    private void parseData(List<GoodsBean> mData) {
        // Groups goods by shop name, putting null or empty names under "". Null or empty input
        // leaves the previous groups in place.
        if (mData != null && mData.size() != 0) {
            goodsBeanMap.clear();
            data.clear();
            for (GoodsBean bean : mData) {
                ShopBean shopBean = new ShopBean();
                if (bean.getShopName() != null && !bean.getShopName().equals("")) {
                    shopBean.setShopName(bean.getShopName());
                } else {
                    shopBean.setShopName("");
                }
                if (shopBean.getShopName() != null) {
                    List<GoodsBean> goods = goodsBeanMap.get(shopBean.getShopName());
                    if (goods != null) {
                        goods.add(bean);
                    } else {
                        List<GoodsBean> goods1 = new CopyOnWriteArrayList<>();
                        goods1.add(bean);
                        goodsBeanMap.put(shopBean.getShopName(), goods1);
                    }

                } else {
                    List<GoodsBean> goods = goodsBeanMap.get("");
                    if (goods != null) {
                        goods.add(bean);
                    } else {
                        List<GoodsBean> goods1 = new CopyOnWriteArrayList<>();
                        goods1.add(bean);
                        goodsBeanMap.put("", goods1);
                    }

                }
            }

            // Builds one selected ShopBean per name, in HashMap iteration order, which need not
            // match the input order.
            for (String key : goodsBeanMap.keySet()) {
                ShopBean shopBean = new ShopBean();
                shopBean.setShopName(key);
                shopBean.setSelect(true);
                shopBean.setShoppingDeleteBeans(goodsBeanMap.get(key));
                data.add(shopBean);
            }


        }
    }
}
