// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat client here, so its IWXAPI says WeChat is not
// installed and sends nothing. Only a test's own call to setWXAppInstalled changes that.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static volatile boolean installed = false;
	private static volatile BaseReq lastReq = null;

	/** For tests only: whether WeChat counts as installed (and supporting the API). */
	public static void setWXAppInstalled(boolean installed) {
		WXAPIFactory.installed = installed;
	}

	/** For tests only: the last request handed to an IWXAPI that WeChat took, or null. */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!installed) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
