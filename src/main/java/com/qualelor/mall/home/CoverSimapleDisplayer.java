/*
 * Extends the afinal SimpleDisplayer: after an image loads, it hides any View stored as the
 * ImageView's tag, which CoverViewPagerAdapter uses for its progress bar. A failed load keeps the
 * default handling and leaves that view visible.
 */
package com.qualelor.mall.home;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

public class CoverSimapleDisplayer extends SimpleDisplayer {

	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		super.loadCompletedisplay(imageView, bitmap, config);
		// 图片加载完成后隐藏作为tag保存的加载进度视图
		Object obj = imageView.getTag();
		if(obj!=null&&obj instanceof View){
			View view = (View) obj;
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		super.loadFailDisplay(imageView, bitmap);

	}

}
