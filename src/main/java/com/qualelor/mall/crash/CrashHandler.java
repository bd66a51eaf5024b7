/*
 * Makes one shared instance the default handler for uncaught exceptions in every thread. It logs
 * the thread name and stack trace, then passes the same exception to whatever default handler was
 * set before init, so that earlier handling still runs after the log.
 */
package com.qualelor.mall.crash;

import android.content.Context;
import android.util.Log;

/**
 * @ClassName: CrashHandler
 * @Description: 未捕获异常处理：记录日志后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler crashHandler = null;
	/**
	 * The default handler found at init time. If none was set, it stays null and the exception is
	 * only logged.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (crashHandler == null)
			crashHandler = new CrashHandler();
		return crashHandler;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The instance is shared, so a second init must not take itself as the previous handler.
		if (handler != this)
			mDefaultHandler = handler;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
