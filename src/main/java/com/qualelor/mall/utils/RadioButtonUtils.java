/*
 * Sets one compound drawable on a RadioButton, either on top for bottom navigation or on the left
 * for pay options.
 */
package com.qualelor.mall.utils;

import android.widget.RadioButton;

/**
 * @ClassName: RadioButtonUtils
 * @Description: RadioButton 图标设置
 */
public class RadioButtonUtils {

	/**
	 * @Description: 底部导航图标（上方）
	 */
	public static void setNavigationMenu(RadioButton button, int drawableId) {
		// The arguments are left, top, right and bottom; a 0 id removes the drawable on that side.
		button.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
	}

	/**
	 * @Description: 勾选图标（左侧）
	 */
	public static void setNavigationPay(RadioButton button, int drawableId) {
		button.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
	}
}
