/*
 * Loads an image from a URL into an ImageView through FinalBitmap. Its disk cache sits in a folder
 * under BASE_PATH plus "_cache/", followed by a caller-named subfolder. The FinalBitmap is kept in
 * the view's tag and reused on later calls, so a view keeps the cache folder from its first call.
 * A tag holding anything else is replaced.
 */
package com.qualelor.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class ImageCacheUtils {

	public static void loadImage(Context context, ImageView img, String url,
			Bitmap bitmap, String cacheFile) {

		LogUtils.i(url);
		
		File file = new File(Contants.BASE_PATH + "_cache/" + cacheFile);
		if(!file.exists()) {
			file.mkdirs();
		}
		
	    FinalBitmap fb = null;
	    if (img.getTag() != null && img.getTag() instanceof FinalBitmap) {
	        fb = (FinalBitmap) img.getTag();
	    }
	    if (fb == null) {
	        fb = FinalBitmap.create(context);
	        // The disk cache goes to the cacheFile folder created above.
	        fb.configDiskCachePath(Contants.BASE_PATH + "_cache/" + cacheFile);
	        img.setTag(fb);
	    }
	    // The same bitmap is used as both the loading and the failure placeholder.
	    fb.display(img, url, bitmap, bitmap);
	}
	
	public static void loadImage(Context context, ImageView img, String url,
			String cacheFile) {

		LogUtils.i(url);
		
		File file = new File(Contants.BASE_PATH + "_cache/" + cacheFile);
		if(!file.exists()) {
			file.mkdirs();
		}
		
	    FinalBitmap fb = null;
	    if (img.getTag() != null && img.getTag() instanceof FinalBitmap) {
	        fb = (FinalBitmap) img.getTag();
	    }
	    if (fb == null) {
	        fb = FinalBitmap.create(context);
	        fb.configDiskCachePath(Contants.BASE_PATH + "_cache/" + cacheFile);
	        img.setTag(fb);
	    }
	    fb.display(img, url);
	}
}
