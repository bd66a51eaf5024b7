/*
 * Loads the address from the intent extra into a WebView with JavaScript enabled. A progress bar
 * from the base activity covers the wait until a page finishes loading.
 */
package com.qualelor.mall.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualelor.mall.R;
import com.qualelor.mall.percenter.BaseActivity;

/**
 * 活动网页：在 WebView 中打开 extra "intent_web" 给出的地址，页面内的链接也在这里打开
 */
public class WebEventActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_event_activity);
        setTopTitle("活动专题");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }
        });
        // Shown before loadUrl so that the first page's onPageFinished callback hides it again.
        showProgressBar();
        webView.loadUrl(getIntent().getStringExtra("intent_web"));
    }
}
