/*
 * Shows the amount due for one order and lets the user choose one of three payment screens. initUI
 * reads the order code and the total price from the intent extras set by the caller. It then
 * registers this activity as the click listener for the three payment rows. onClick maps a row to
 * a payment type, with one type gated on a binding flag. selectPayMethod starts the matching pay
 * activity with the order code, each under its own extra key, then finishes this page.
 */
package com.qualelor.mall.percenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.fragment.PerCenterFragment;
import com.qualelor.mall.pay.HQAliPayActivity;
import com.qualelor.mall.pay.HQWXPayActivity;
import com.qualelor.mall.pay.HQYaPayActivity;
import com.qualelor.mall.utils.ToastUtil;

import java.text.DecimalFormat;

/**
 * 支付页
 *
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout yafubaoBtn;
    private RelativeLayout zhifubaoBtn;
    private RelativeLayout weixinBtn;
    private TextView totalPrice;
    private int selectIndex = -1;
    /**
     * Filled from INTENT_ACTIVITY_NAME in initUI; it holds the order code that every pay screen
     * receives.
     */
    private String orderId = "";
    /**
     * Callers put the order code under this key and the total price under INTENT_ALLPRICE_NAME,
     * both read as strings.
     */
    public static final String INTENT_ACTIVITY_NAME = "PAYACTIVITY_NAME";
    public static final String INTENT_ALLPRICE_NAME = "ALLPRICE_NAME";

    private static final int TYPE_YAFUBAO = 1;
    private static final int TYPE_ZHIFUBAO = 2;
    private static final int TYPE_WEIXIN = 3;

    /******************************** 生命周期 ******************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        initUI();
    }

    /******************************* 初始化 ******************************/

    private void initUI() {
        setTopTitle(getString(R.string.online_pay));
        hideTopRight();
        orderId = getIntent().getStringExtra(INTENT_ACTIVITY_NAME);
        String allprice = getIntent().getStringExtra(INTENT_ALLPRICE_NAME);
        // A missing price extra shows as "¥0.00", and "12.5" shows as "¥12.50". A non-numeric
        // string makes Double.parseDouble throw NumberFormatException.
        if (allprice == null) {
            allprice = "0";
        }
        totalPrice = (TextView) findViewById(R.id.total_price_Txt);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        totalPrice.setText("¥" + decimalFormat.format(Double.parseDouble(allprice)));
        yafubaoBtn = (RelativeLayout) findViewById(R.id.rl_yapay_layout);
        zhifubaoBtn = (RelativeLayout) findViewById(R.id.rl_alipay_layout);
        weixinBtn = (RelativeLayout) findViewById(R.id.rl_weixinpay_layout);
        yafubaoBtn.setOnClickListener(this);
        zhifubaoBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);

    }

    /******************************* 点击事件 ******************************/

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.rl_yapay_layout:
            // This row works only when PerCenterFragment reports the binding flag as the string
            // "1"; otherwise a toast asks the user to bind first.
            if (PerCenterFragment.getBindYaPay().equals("1")) {
                selectPayMethod(TYPE_YAFUBAO);
            } else {
                ToastUtil.showToast("请绑定押付宝，在进行操作");
            }
            break;
        case R.id.rl_weixinpay_layout:
            selectPayMethod(TYPE_WEIXIN);
            break;
        case R.id.rl_alipay_layout:
            selectPayMethod(TYPE_ZHIFUBAO);
            break;
        }
    }

    private void selectPayMethod(int selectIndex) {

        switch (selectIndex) {
        // 押付宝
        case TYPE_YAFUBAO:
            Intent yaIntent = new Intent(PayActivity.this, HQYaPayActivity.class);
            yaIntent.putExtra("intent_orderId", orderId);
            startActivity(yaIntent);
            // finish() removes this selection page, so leaving the pay screen returns past it to
            // the caller.
            finish();
            break;
        // 支付宝
        case TYPE_ZHIFUBAO:
            Intent aliIntent = new Intent(PayActivity.this, HQAliPayActivity.class);
            aliIntent.putExtra("intent_orderno", orderId);
            startActivity(aliIntent);
            finish();
            break;
        // 微信
        case TYPE_WEIXIN:
            Intent wxIntent = new Intent(PayActivity.this, HQWXPayActivity.class);
            wxIntent.putExtra("orderNo", orderId);
            startActivity(wxIntent);
            finish();
            break;
        default:
            ToastUtil.showToast("请选择支付方式");
            break;
        }
    }

}
