/*
 * Picks an agreement page from the intent extra "type" and loads its fixed address from HttpUtils
 * into the WebView.
 */
package com.qualelor.mall.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.qualelor.mall.R;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.utils.HttpUtils;

/**
 * 协议页：extra "type" 为 "1" 显示商城用户协议，为 "2" 显示押付宝协议
 */
public class WebAgreementActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_agreement_activity);
		webView = (WebView) findViewById(R.id.webview);
		String type = getIntent().getStringExtra("type");
		// Comparing from the literal side means a missing extra (null) matches neither case. The
		// title is then not set and nothing is loaded.
		if ("1".equals(type)) {
			setTopTitle("用户协议");
			webView.loadUrl(HttpUtils.HUAQINWANG_AGREEMENT_URL);
		} else if ("2".equals(type)) {
			setTopTitle("押付宝协议");
			webView.loadUrl(HttpUtils.YAFUBAO_AGREEMENT_URL);
		}
	}
}
