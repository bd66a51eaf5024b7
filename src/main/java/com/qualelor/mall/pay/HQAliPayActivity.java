/*
 * Alipay payment screen that takes an order number and turns it into a finished Alipay payment.
 * onCreate posts the order to the server as request type 0. onSuccessData stores the returned
 * payinfo and posts MSG_PAG_FLAG. The handler then runs check() on a worker thread and, if an
 * Alipay account exists, runs pay() on another worker thread. Both threads report back through
 * mHandler, so UI work stays on the main thread. Every result, and every failure, ends on the
 * order list through goMyOrderActivity.
 */
package com.qualelor.mall.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.HttpUtils.HttpFinalListenner;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.PayResult;
import com.qualelor.mall.utils.ProgressDialogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付
 * 
 */
public class HQAliPayActivity extends PayBaseActivity implements HttpFinalListenner {
	/**
	 * Message codes for mHandler: the pay result, the account check result, and the go-ahead sent
	 * once the server reply has been read.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int MSG_PAG_FLAG = 3;
	/**
	 * Signed order string from the server's payinfo field. It is written in onSuccessData and read
	 * by the pay thread, so pay() starts nothing until it is filled.
	 */
	private String payInfo;
	private String orderNo;
	public static final String INTENT_ORDERNO = "intent_orderno";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		orderNo = getIntent().getStringExtra(INTENT_ORDERNO);
		ProgressDialogUtils.showDialog(this);
		UserBean userBean = DBUserManager.getInstance().find();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("customerId", userBean.getUserId());
		map.put("orderNo", orderNo);
		map.put("payType", "ALIPAY");
		map.put("payClient", "MOBILE");
		map.put("payerIp", HttpUtils.getLocalIpAddress(HQAliPayActivity.this));
		// The stored user supplies customerId. Tag 0 marks this reply so that onSuccessData
		// handles only this request.
		HttpUtils.post2HttpFinal(map, HttpUtils.TOPAY, 0, this);
	}

	/**
	 * Runs on the main thread, so the worker threads in check() and pay() hand their results here
	 * instead of touching the UI.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				LogUtils.i("resultInfo:" + resultInfo + "resultStatus:" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.showToast("支付成功");
					// Success, pending and failure all close this screen and open the order list;
					// only the toast differs.
					goMyOrderActivity();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showToast("支付结果确认中");
					goMyOrderActivity();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					ToastUtil.showToast("支付失败");
					goMyOrderActivity();
				}
			}
				break;
			case SDK_CHECK_FLAG: {
				boolean isExist = (Boolean) msg.obj;
				if (isExist) {
					// Payment starts only when the check found an account. The dialog closes as
					// soon as the pay thread starts, not when payment ends.
					pay();
					ProgressDialogUtils.cancelDialog();
				} else {
					ToastUtil.showToast("支付宝客户端不存在，请安装后进行支付");
					goMyOrderActivity();
				}
			}
				break;
			case MSG_PAG_FLAG:
				check();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 开始支付
	 */
	public void pay() {
		// With null or empty payInfo no thread is started.
		if (payInfo != null && !payInfo.equals("")) {
			// 完整的符合支付宝参数规范的订单信息
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// PayTask.pay blocks until the Alipay flow returns, which is why it runs on
					// its own thread. The raw result string goes to the handler as SDK_PAY_FLAG.
					PayTask alipay = new PayTask(HQAliPayActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 */
	public void check() {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(HQAliPayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		// Network failure closes the dialog and goes straight to the order list.
		ProgressDialogUtils.cancelDialog();
		goMyOrderActivity();
	}

	@Override
	public void onSuccessData(String t, int type) {
		// Empty bodies and replies with a tag other than 0 are ignored.
		if (t != null && !t.equals("")) {

			if (type == 0) {
				Map<String, Object> map = JsonUtils.returnDatasJsontomap(t);
				if (map.get("payinfo") != null) {
					payInfo = map.get("payinfo").toString();
				}
				if (mHandler != null) {
					// The check runs even when no payinfo arrived; pay() then skips the empty
					// payInfo.
					mHandler.sendEmptyMessage(MSG_PAG_FLAG);
				}
			}
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// A server-side error status is treated like a network failure.
		ProgressDialogUtils.cancelDialog();
		goMyOrderActivity();
	}

}
