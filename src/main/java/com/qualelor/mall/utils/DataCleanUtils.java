/*
 * Measures and empties a cache directory. getCacheSize sums file lengths recursively and formats
 * the total with binary units. cleanCacheSize deletes each child of the directory depth-first and
 * leaves the directory itself in place.
 */
package com.qualelor.mall.utils;

import android.content.Context;

import java.io.File;

/**
 * @ClassName: DataCleanUtils
 * @Description: 缓存大小统计与清除
 */
public class DataCleanUtils {

	/**
	 * @Description: 目录大小，如 1.25MB
	 */
	public static String getCacheSize(Context context, File file) throws Exception {
		// Example: a folder holding 1310720 bytes gives 1280KB, which is 1.25MB, and so returns
		// "1.25MB".
		return getFormatSize(getFolderSize(file));
	}

	/**
	 * @Description: 删除目录下的全部内容，目录本身保留
	 */
	public static void cleanCacheSize(Context context, String path) throws Exception {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	private static long getFolderSize(File file) {
		// A plain file adds its own length; a path that does not exist reports length 0, so it
		// adds nothing.
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteFile(File file) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// a directory that still has entries cannot be deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	private static String getFormatSize(long size) {
		// Each unit needs at least 1024 of the one below it: 1023 gives "1023B" and 1024 gives
		// "1.00KB". Sizes from 1024MB up are shown in GB.
		if (size < 1024)
			return size + "B";
		double kb = size / 1024.0;
		if (kb < 1024)
			return String.format("%.2fKB", kb);
		double mb = kb / 1024;
		if (mb < 1024)
			return String.format("%.2fMB", mb);
		return String.format("%.2fGB", mb / 1024);
	}
}
