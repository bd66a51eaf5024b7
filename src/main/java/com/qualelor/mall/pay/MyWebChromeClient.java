package com.qualelor.mall.pay;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the Yapay cashier WebView; the default handling serves.
 */
public class MyWebChromeClient extends WebChromeClient {
}
