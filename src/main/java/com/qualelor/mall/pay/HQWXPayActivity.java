/*
 * WeChat payment screen that gets prepay parameters for an order from the server and hands them to
 * the WeChat client. onCreate registers the app and posts the order as request type 1.
 * onSuccessData copies the six returned fields into this activity and posts MSG_SUCCESS. The
 * handler checks that WeChat is installed and supports the pay API, then posts MSG_PAY. sendPayReq
 * fills req from those fields, sends it and closes the screen. Failures, or a missing WeChat
 * client, go to the order list instead.
 */
package com.qualelor.mall.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.HttpUtils.HttpFinalListenner;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.ProgressDialogUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付
 * 
 */
public class HQWXPayActivity extends PayBaseActivity implements HttpFinalListenner {
	private static final String TAG = "MicroMsg.SDKSample.PayActivity";
	private final static int MSG_SUCCESS = 1201;
	private final static int MSG_PAY = 1202;
	private String orderNo;

	/**
	 * Prepay fields from the server reply, copied into req by genPayReq. sign is passed on exactly
	 * as the server sent it and is not computed here.
	 */
	private String noncestr;
	private String packageValue;
	private String partnerid;
	private String prepayid;
	private String sign;
	private String timestamp;

	/**
	 * A field initializer, so the handle exists before onCreate runs, created with this activity
	 * as the context.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created in onCreate and filled only in genPayReq, just before sending.
	 */
	PayReq req;
	public static final String INTENT_ORDERID = "orderNo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		req = new PayReq();
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		orderNo = getIntent().getStringExtra(INTENT_ORDERID);
		ProgressDialogUtils.showDialog(this);
		getWXParams();
	}

	private void getWXParams() {
		UserBean userBean = DBUserManager.getInstance().find();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("customerId", userBean.getUserId());
		maps.put("orderNo", orderNo);
		maps.put("payType", "WXPAY");
		maps.put("payClient", "MOBILE");
		maps.put("payerIp", HttpUtils.getLocalIpAddress(this));
		// Tag 1 marks this reply; onSuccessData accepts only tag 1.
		HttpUtils.post2HttpFinal(maps, HttpUtils.TOPAY, 1, this);
	}

	/**
	 * A two-step chain on the main thread: MSG_SUCCESS checks the WeChat client, then MSG_PAY
	 * sends the request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SUCCESS) {
				if (isWXAppInstalledAndSupported(HQWXPayActivity.this, msgApi)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_PAY);
					}
				} else {
					ProgressDialogUtils.cancelDialog();
					ToastUtil.showToast("请安装微信后再进行支付");
					goMyOrderActivity();
				}
			} else if (msg.what == MSG_PAY) {
				sendPayReq();
				ProgressDialogUtils.cancelDialog();
			}
		}
	};

	private boolean isWXAppInstalledAndSupported(Context context, IWXAPI msgApi) {

		// True only when WeChat is installed and also reports support for the pay API.
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}

	private void genPayReq() {

		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = packageValue;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;

		// These pairs mirror the request fields and are written to the log. req.sign takes the
		// server's value unchanged.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = sign;

		Log.e("orion", signParams.toString());

	}

	private void sendPayReq() {
		// req must be filled before sendReq.
		genPayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
		// Closes this screen right after the hand-off, without opening the order list.
		finish();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		// Network failure closes the dialog and goes to the order list.
		ProgressDialogUtils.cancelDialog();
		goMyOrderActivity();

	}

	@Override
	public void onSuccessData(String t, int type) {
		if (t != null && !t.equals("")) {
			if (type == 1) {
				Map<String, Object> mapData = JsonUtils.returnDatasJsontomap(t);
				// Each key is read with toString(), so the reply must contain all six, or a
				// missing one throws. All six are stored before MSG_SUCCESS is posted.
				noncestr = mapData.get("noncestr").toString();
				packageValue = mapData.get("package").toString();
				partnerid = mapData.get("partnerid").toString();
				prepayid = mapData.get("prepayid").toString();
				sign = mapData.get("sign").toString();
				timestamp = mapData.get("timestamp").toString();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_SUCCESS);
				}
			}
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// A server error status follows the same path as a network failure.
		ProgressDialogUtils.cancelDialog();
		goMyOrderActivity();
	}
}
