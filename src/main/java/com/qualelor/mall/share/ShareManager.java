/*
 * Builds ShareSDK share parameters from a title, link, body and image, then sends them to one
 * named platform with an optional result listener. getInstance creates a single instance lazily.
 * The share method keeps no state between calls.
 */
package com.qualelor.mall.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareManager {
	private static ShareManager manager = null;

	public static ShareManager getInstance() {
		if (manager == null) {
			manager = new ShareManager();
		}
		return manager;
	}

	/**
	 * @param context
	 * @param name
	 *            平台名字
	 * @param paListener
	 * @param title
	 *            标题
	 * @param titleUrl
	 *            网址
	 * @param body
	 *            正文
	 * @param imageUrl
	 *            图片
	 */
	public void showShare(Context context, String name,
			PlatformActionListener paListener, String title, String titleUrl,
			String body, String imageUrl) {

		Platform.ShareParams sh = new Platform.ShareParams();
		// The next call overwrites this text type with the webpage type, so every share is sent as
		// a webpage.
		sh.setShareType(Platform.SHARE_TEXT);
		/**
		 * 微信分享的类型
		 */
		sh.setShareType(Platform.SHARE_WEBPAGE);
		sh.setTitle(title);
		sh.setTitleUrl(titleUrl); // 标题的超链接
		sh.setImageUrl(imageUrl);
		// For WeChat, Moments and Weibo, the link also becomes the share URL and is appended to
		// the text. For example, body "Sale" and link "L" give "SaleL". name must not be null.
		if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME) || name.equals(SinaWeibo.NAME)) {
			sh.setUrl(titleUrl);
			sh.setText(body + titleUrl);
		}else{
			sh.setText(body);
		}

		// The site URL is set to the same link for every platform.
		sh.setSiteUrl(titleUrl);
		Platform platform = ShareSDK.getPlatform(context, name);
		if(paListener != null){
			platform.setPlatformActionListener(paListener);
		}
		platform.share(sh);
	}

}
