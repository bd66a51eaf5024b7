/*
 * Shows messages in a custom centred toast layout from any thread. Each showToast overload posts a
 * Runnable to the main thread's Looper, where toast builds the Toast with the application Context
 * from MyApplication. The overloads without a duration use Toast.LENGTH_SHORT, and the ones taking
 * a resource id look up the string inside that Runnable. toast creates the Toast directly, so it
 * expects to run on a thread with a Looper.
 */
package com.qualelor.mall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;

/**
 * Toast工具类
 *
 */

public class ToastUtil {
    /**
     * show 提示
     */
    public static void showToast(final String cont, final int duration) {

        // A Toast must be shown from a thread with a Looper, so each call posts it to the main
        // thread's, whatever thread it is called on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                toast(MyApplication.getMyApplication(), cont, duration);
            }
        });

    }

    /**
     * show 提示
     */
    public static void showToast(final int resId, final int duration) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The string is resolved only when the Runnable runs, so a missing resId throws
                // Resources.NotFoundException on the main thread, not in the caller.
                toast(MyApplication.getMyApplication(), MyApplication.getMyApplication()
                        .getResources().getString(resId), duration);
            }
        });

    }

    /**
     * show 提示
     */
    public static void showToast(final int resId) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                toast(MyApplication.getMyApplication(), MyApplication.getMyApplication()
                        .getResources().getString(resId), Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * 调用系统显示提示
     */
    public static void showToast(final String cont) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                toast(MyApplication.getMyApplication(), cont, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Toast显示提示
     */
    public static void toast(Context context, String content, int duration) {
        // Inflating with a null parent drops the layout_ attributes of the layout's root view.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_text);
        tv.setText(content);
        Toast toast = new Toast(context);
        // The duration is passed through as given; Toast expects LENGTH_SHORT or LENGTH_LONG.
        toast.setDuration(duration);
        // The toast is centred, then shifted 17 pixels right and 17 pixels down by the offsets.
        toast.setGravity(Gravity.CENTER, 17, 17);
        toast.setView(view);
        toast.show();
    }
}
