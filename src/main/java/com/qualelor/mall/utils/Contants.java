/*
 * Holds app-wide string constants: preference file and key names, broadcast actions, intent extra
 * keys, message codes, a phone number and cache paths. The paths are computed once, when the class
 * loads, from the external storage directory. Every value is a String; none is read or changed at
 * run time.
 */
package com.qualelor.mall.utils;

import android.os.Environment;

public class Contants {
	
	/**
	 * A SharedPreferences file name, separate from SHAREPREFERENCES_TABLE below.
	 */
	public static final String SP_NAME = "Config";
	
	//注册或登录成功 客户的ID
	public static final String LOGIN_USER_NAME = "username";
	/**
	 * Kept as a string so the digits are used exactly as written, with no numeric conversion.
	 */
	public static final String TEL_NUMBER = "4000000000";
	
	public static final String SP_PAY_STYLE = "pay_style";
	
	public static final String BILL_SELECT_STATE = "PERSONAL_BILL_STYLE";
	
	/**
	 * Ends in a slash, which BASE_APK_PATH relies on when it appends "apk" directly.
	 * ImageCacheUtils appends "_cache/" to this path.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/huaqinmall_cache/";

	/**
	 * BASE_PATH already ends in a slash, so this path joins the two with a doubled separator.
	 */
	public static final String BASE_IMAGE_PATH = BASE_PATH + "/image/";
	
	public static final String BASE_APK_PATH = BASE_PATH + "apk";

	/** SharePreferences name */
	public static final String SHAREPREFERENCES_TABLE = "qualelor_Table";
	/** 城市具体编码 */
	public static final String SHAREPREFERENCES_CITY_CODE = "qualelor_city_code";
	/** 城市具体名字 */
	public static final String SHAREPREFERENCES_CITY_NAME = "qualelor_city_name";
	
	/** 购物车 的广播**/
	public static final String RECEIVE_JOIN_SHOPPING_CART = "com.qualelor.mall.RECEIVE_CART";
	
	/**
	 * This and the next two are keys for intent extras, not the values stored under them.
	 */
	public static final String INTENT_EXTRA_BILL_STYLE = "bill_style";
	
	public static final String INTENT_EXTRA_BILL_DETAIL = "bill_detail";
	
	public static final String INTENT_EXTRA_PAY_STYLE = "PAYSTYLE";
	
	/**
	 * Message codes are strings, so compare them with equals. Codes 100 to 111 and 200 to 216 are
	 * defined.
	 */
	public static final String MESS_CODE_TYPE_100 = "100";
	public static final String MESS_CODE_TYPE_101 = "101";
	public static final String MESS_CODE_TYPE_102 = "102";
	public static final String MESS_CODE_TYPE_103 = "103";
	public static final String MESS_CODE_TYPE_104 = "104";
	public static final String MESS_CODE_TYPE_105 = "105";
	public static final String MESS_CODE_TYPE_106 = "106";
	public static final String MESS_CODE_TYPE_107 = "107";
	public static final String MESS_CODE_TYPE_108 = "108";
	public static final String MESS_CODE_TYPE_109 = "109";
	public static final String MESS_CODE_TYPE_110 = "110";
	public static final String MESS_CODE_TYPE_111 = "111";
	public static final String MESS_CODE_TYPE_200 = "200";
	public static final String MESS_CODE_TYPE_201 = "201";
	public static final String MESS_CODE_TYPE_202 = "202";
	public static final String MESS_CODE_TYPE_203 = "203";
	public static final String MESS_CODE_TYPE_204 = "204";
	public static final String MESS_CODE_TYPE_205 = "205";
	public static final String MESS_CODE_TYPE_206 = "206";
	public static final String MESS_CODE_TYPE_207 = "207";
	public static final String MESS_CODE_TYPE_208 = "208";
	public static final String MESS_CODE_TYPE_209 = "209";
	public static final String MESS_CODE_TYPE_210 = "210";
	public static final String MESS_CODE_TYPE_211 = "211";
	public static final String MESS_CODE_TYPE_212 = "212";
	public static final String MESS_CODE_TYPE_213 = "213";
	public static final String MESS_CODE_TYPE_214 = "214";
	public static final String MESS_CODE_TYPE_215 = "215";
	public static final String MESS_CODE_TYPE_216 = "216";
	
	/** 接收购物车 的数据*/
	public static final String RECEIVE_COUNT_CART = "COUNT_RECEIVE_CART";
	
	/**微信APPID */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/** 到提交订单的数据  */
	public static final String INTENTDATA_TO_CONFIRMORDER = "IntentDataToConfirmOrder";
	
	public static final String INTENT_ON_LINE_PAY = "在线支付";
}
