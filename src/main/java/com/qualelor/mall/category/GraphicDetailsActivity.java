/*
 * Shows a product's details in a WebView under three tabs: introduction, specifications, and
 * packaging with after-sale service. The GoodsBean comes from the launching intent. Each tab click
 * highlights its title and passes that tab's HTML text to LoadURL, which falls back to a "暂无数据"
 * placeholder when there is no text. The first tab is selected while the screen is set up, and
 * clicking the tab that is already selected does nothing.
 */
package com.qualelor.mall.category;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.utils.LogUtils;

public class GraphicDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final int PRODUCT_INTRODUCTION_TYPE = 1;
    private static final int SPECSPA_RAMETER_TYPE = 2;
    private static final int PACKAGING_AFTER_SALE_TYPE = 3;
    
    /**
     * Starts at -1, which matches no tab, so the first selection made in initUI is not skipped.
     */
    private int selectIndex=-1;
    private ImageView backImg;
    private TextView productIntroductionTxt, specsParameterTxt,packagingAfterSaleTxt;
    private GoodsBean goodsBean;
    public static final String INTENT_NAME = "goodsbean_name";
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graphic_details_activity);
        initUI();
    }
    private void initUI(){

        setTopTitle(getString(R.string.goods_details_str));
        hideTopRight();
      
        // Read before any tab is selected, since the introduction and specification tabs read its
        // text fields.
        goodsBean = getIntent().getParcelableExtra(INTENT_NAME);
        
        productIntroductionTxt = (TextView ) findViewById(R.id.product_introduction_txt);
        specsParameterTxt = (TextView ) findViewById(R.id.specs_parameter_txt);
        packagingAfterSaleTxt = (TextView ) findViewById(R.id.packaging_after_sale_txt);
        
        productIntroductionTxt.setOnClickListener(this);
        specsParameterTxt.setOnClickListener(this);
        packagingAfterSaleTxt.setOnClickListener(this);
        webView = (WebView ) findViewById(R.id.webview);
       WebSettings webSettings =  webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport with overview mode scales the page to the screen width, and built-in
        // zoom lets the user enlarge it.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        // Without this client, tapped links would open outside the app; with it, they load in the
        // same view.
        webView.setWebViewClient(new MyWebViewClient());

        selectPictureAndText(PRODUCT_INTRODUCTION_TYPE);
    }
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.product_introduction_txt://商品介绍

                selectPictureAndText(PRODUCT_INTRODUCTION_TYPE);
                break;
            case R.id.specs_parameter_txt://规格参数

                selectPictureAndText(SPECSPA_RAMETER_TYPE);
                break;
            case R.id.packaging_after_sale_txt://包装及售后

                selectPictureAndText(PACKAGING_AFTER_SALE_TYPE);
                break;
        }
    }

    private void selectPictureAndText(int type){
        // Clicking the current tab again returns early, so the page is not reloaded.
        if(type == selectIndex){
            return;
        }
        selectIndex=type;
        // All three titles are reset to the default colour first, and then only the chosen one is
        // recoloured.
        productIntroductionTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        specsParameterTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        packagingAfterSaleTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        switch (type){
            case PRODUCT_INTRODUCTION_TYPE://商品介绍

                productIntroductionTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
                LoadURL(goodsBean.getGoodsDetailDesc());
                break;
            case SPECSPA_RAMETER_TYPE://规格参数

                specsParameterTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
                // A null logistics text loads the placeholder, and an empty one reaches the same
                // placeholder through LoadURL.
                if(goodsBean.getGoodsLogisticsDesc()!=null){
                    LoadURL(goodsBean.getGoodsLogisticsDesc());
                }else{
                    LoadURL(null);
                }
                break;
            case PACKAGING_AFTER_SALE_TYPE://包装及售后

                packagingAfterSaleTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
                // The goods carry no packaging or after-sale text, so the placeholder replaces the
                // previous tab's page.
                LoadURL(null);
                break;
        }
    }

    private void LoadURL(String dataStr){
        // Null or empty text becomes the placeholder, so the view never keeps the previous tab's
        // page.
        if(dataStr==null||dataStr.equals("")){
            dataStr="暂无数据";
        }
        // The string itself is loaded as an HTML document rather than fetched from a URL, with the
        // charset carried in the MIME type.
        webView.loadData(dataStr,"text/html; charset=UTF-8", null);
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is logged and loaded into this same view, and returning true tells the
            // WebView that the app has handled it.
            LogUtils.i(url);
            view.loadUrl(url);
            return true;
        }
    }
}
