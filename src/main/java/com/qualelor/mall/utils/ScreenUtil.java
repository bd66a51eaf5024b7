package com.qualelor.mall.utils;

import android.content.Context;

/**
 * @ClassName: ScreenUtil
 * @Description: 屏幕尺寸换算
 */
public class ScreenUtil {

	/**
	 * @Description: dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
