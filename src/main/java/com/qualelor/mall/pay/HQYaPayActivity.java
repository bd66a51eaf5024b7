/*
 * Web payment screen: the server returns a payment page address and token for the order, and the
 * page is shown in a WebView. onCreate sets up the WebView and its clients, then posts the order
 * as request type 0. onSuccessData loads action?token=token. Links keep loading inside the
 * WebView, and a URL containing the finish marker sends the user to the order list. The progress
 * dialog closes when a page finishes loading. Load errors show an alert, and Back walks the web
 * history first.
 */
package com.qualelor.mall.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.HttpUtils.HttpFinalListenner;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ProgressDialogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页支付
 * 
 */
public class HQYaPayActivity extends PayBaseActivity implements HttpFinalListenner {

	public static final String INTENT_ORDERID = "intent_orderId";
	private WebView webView;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_pay_layout);
		orderId = this.getIntent().getStringExtra(INTENT_ORDERID);
		webView = (WebView) findViewById(R.id.web_pay);
		initWebView(webView, this);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// One alert is created up front and reused for every load error.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		ProgressDialogUtils.showDialog(HQYaPayActivity.this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this WebView, and returning true keeps navigation from
				// leaving for another app.
				webView.loadUrl(url);
				LogUtils.i(url);
				// The marker must appear after position 0. Reaching it ends payment on the order
				// list.
				if (url.indexOf("www.finish.view") > 0) {
					LogUtils.i("***************");
					goMyOrderActivity();
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog shown in onCreate stays up until the first page load finishes.
				ProgressDialogUtils.cancelDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				alertDialog.setTitle("加载错误");
				alertDialog.setMessage(description);
				// OK only dismisses the alert; the WebView stays on the failed page.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						return;
					}
				});
				alertDialog.show();
			};

		});
		webView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back goes through the WebView's history first. Once it cannot go back, false
				// lets the activity handle Back as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		webView.setWebChromeClient(new MyWebChromeClient());

		// 加载需要显示的网页
		if (orderId != null) {
			UserBean userBean = DBUserManager.getInstance().find();
			if(userBean!=null){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("customerId", userBean.getUserId());
				map.put("orderNo", orderId);
				map.put("payType", "YAPAY");
				map.put("payClient", "MOBILE");
				map.put("payerIp", HttpUtils.getLocalIpAddress(this));
				// Tag 0 marks this reply for onSuccessData.
				HttpUtils.post2HttpFinal(map, HttpUtils.TOPAY, 0, this);
			} else {
				ProgressDialogUtils.cancelDialog();
				finish();
			}
			
		} else {
			ToastUtil.showToast("订单为空");
			finish();
		}
	}

	public void initWebView(WebView mWebView, Context context) {
		System.gc();
		// JavaScript, DOM storage and the database are switched on so that the payment page's
		// scripts can run and keep state.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		ProgressDialogUtils.cancelDialog();
		goMyOrderActivity();
	}

	@Override
	public void onSuccessData(String t, int type) {
		if (t != null && !t.equals("")) {
			if (type == 0) {

				Map<String, Object> map = JsonUtils.returnDatasJsontomap(t);
				// Both action and token must be present, or toString() throws. For example, action
				// A and token T load A?token=T.
				String action = map.get("action").toString();
				String token = map.get("token").toString();
				webView.loadUrl(action + "?token=" + token);
				LogUtils.i("action:" + action);

			}
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// The toast shows only when the server sent a message. Either way the dialog closes and
		// the order list opens.
		if (message != null) {
			ToastUtil.showToast("支付出错");
		}
		ProgressDialogUtils.cancelDialog();
		goMyOrderActivity();
	}

}
