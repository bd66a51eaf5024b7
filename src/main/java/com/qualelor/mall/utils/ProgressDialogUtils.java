/*
 * Shows one modal spinner that cannot be cancelled, neither with Back nor by touching outside it.
 * It is kept in a static field so that cancelDialog, called from anywhere, can dismiss it and then
 * clear the field.
 */
package com.qualelor.mall.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * @ClassName: ProgressDialogUtils
 * @Description: 加载等待框
 */
public class ProgressDialogUtils {

	private static ProgressDialog dialog = null;

	/**
	 * @Description: 显示等待框，context 须是 Activity
	 */
	public static void showDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * @Description: 关闭等待框，没有显示时什么也不做
	 */
	public static void cancelDialog() {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			// Clearing the field makes a second cancelDialog call do nothing.
			dialog = null;
		}
	}
}
