package com.qualelor.mall.utils;

import android.content.Context;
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

        // A Toast must be shown from a thread with a Looper, so each call starts a thread,
        // prepares one and loops; loop() blocks, so the thread stays alive afterwards.
        new Thread() {
            public void run() {
                Looper.prepare();
                toast(MyApplication.getMyApplication(), cont);
                Looper.loop();// 进入loop中的循环，查看消息队列
            }
        }.start();

    }

    /**
     * show 提示
     */
    public static void showToast(final int resId, final int duration) {

        new Thread() {
            public void run() {
                Looper.prepare();
                toast(MyApplication.getMyApplication(), MyApplication.getMyApplication()
                        .getResources().getString(resId));
                Looper.loop();// 进入loop中的循环，查看消息队列
            }
        }.start();

    }

    /**
     * show 提示
     */
    public static void showToast(final int resId) {

        new Thread() {
            public void run() {
                Looper.prepare();
                toast(MyApplication.getMyApplication(), MyApplication.getMyApplication()
                        .getResources().getString(resId));
                Looper.loop();// 进入loop中的循环，查看消息队列
            }
        }.start();

    }

    /**
     * 调用系统显示提示
     */
    public static void showToast(final String cont) {

        new Thread() {
            public void run() {
                Looper.prepare();
                toast(MyApplication.getMyApplication(), cont);
                Looper.loop();// 进入loop中的循环，查看消息队列
            }
        }.start();

    }

    /**
     * Toast显示提示
     */
    public static void toast(Context context, String content) {
        // The layout must hold a TextView with id toast_text, or the cast or setText fails.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_text);
        tv.setText(content);
        Toast toast = new Toast(context);
        // Always LENGTH_SHORT; the duration arguments of showToast are never passed here.
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centered, then shifted 17 pixels in x and y.
        toast.setGravity(Gravity.CENTER, 17, 17);
        toast.setView(view);
        toast.show();
    }
}
