/*
 * Sends messages to logcat under one shared tag. msgStartTime writes at error level with the epoch
 * milliseconds in front.
 */
package com.qualelor.mall.utils;

import android.util.Log;

/**
 * @ClassName: LogUtils
 * @Description: 日志输出
 */
public class LogUtils {

	private static final String TAG = "qualelor_mall";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * @Description: 带当前时间的日志
	 */
	public static void msgStartTime(String msg) {
		Log.e(TAG, System.currentTimeMillis() + " " + msg);
	}
}
