/*
 * Builds sized image URLs and loads bitmaps bundled in the app's assets. getImageURL joins
 * HttpUtils.host's result for a fixed image host with a path, then swaps an 800/800 size segment
 * for one picked by the type constants, while getImageFromAssetsFile decodes one asset file into a
 * Bitmap.
 */
package com.qualelor.mall.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * These values are only switch keys in getImageURL; each one picks the width/height segment
     * named in its comment.
     */
    public static final int IMG_TYPE_560 = 0; // 560*560
    public static final int IMG_TYPE_150 = 1; // 150*150
    public static final int IMG_TYPE_220 = 2; // 220*220
    public static final int IMG_TYPE_100 = 3; // 100*100
    public static final int IMG_TYPE_80 = 4;  // 80*80
    public static final int IMG_TYPE_120 = 5; // 120*120

    /**
     * String.replace swaps every "800/800" in the joined URL, so "/p/800/800/a.jpg" with
     * IMG_TYPE_80 ends in "/p/80/80/a.jpg"; an unknown type, or a URL without that segment, comes
     * back unchanged.
     */
    public static String getImageURL(String path, int imgType) {
        String url = HttpUtils.host("http://images.shop.example") + path;
        switch (imgType) {
            case IMG_TYPE_560:
                url = url.replace("800/800", "560/560");
                break;
            case IMG_TYPE_150:
                url = url.replace("800/800", "150/150");
                break;
            case IMG_TYPE_220:
                url = url.replace("800/800", "220/220");
                break;
            case IMG_TYPE_100:
                url = url.replace("800/800", "100/100");
                break;
            case IMG_TYPE_80:
                url = url.replace("800/800", "80/80");
                break;
            case IMG_TYPE_120:
                url = url.replace("800/800", "120/120");
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is only logged, or
     * when BitmapFactory cannot decode the data.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }
}
