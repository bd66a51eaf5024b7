/*
 * Static helpers for making directories and for checking and masking phone numbers and email
 * addresses. getFilePath makes the directory before it joins the path, so the path it returns
 * always points into a directory that has been attempted.
 */
package com.qualelor.mall.utils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * @ClassName: FileUtils
 * @Description: 文件与号码校验工具
 */
public class FileUtils {

	/**
	 * @Description: 创建目录（如不存在）并返回 dir+name
	 */
	public static String getFilePath(String dir, String name) {
		CreateDirectory(dir);
		// Joined with no separator, so dir must end with one: "/a/b/" and "x.jpg" give
		// "/a/b/x.jpg".
		return dir + name;
	}

	/**
	 * @Description: 创建目录
	 */
	public static boolean CreateDirectory(String path) {
		File file = new File(path);
		if (file.exists())
			return true;
		return file.mkdirs();
	}

	/**
	 * @Description: 隐藏手机号中间四位，如 138****5678
	 */
	public static String getHideMiddlePhoneNum(String phone) {
		// Expects an 11-digit number: "13812345678" becomes "138****5678". The string must be at
		// least 7 characters long, or substring throws.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * @Description: 手机号格式校验
	 */
	public static boolean isMobileMumVerify(String mobile) {
		// Accepts exactly 11 digits that start with 1 and whose second digit is 3 to 9.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * @Description: 邮箱格式校验
	 */
	public static boolean isEmailVerify(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
