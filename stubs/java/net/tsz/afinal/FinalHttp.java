// Stand-in for the afinal library's FinalHttp: form POSTs, GETs and file downloads over HttpURLConnection,
// run on a background executor, with the answers delivered to the AjaxCallBack on the main thread.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private int timeout = 10 * 1000;
	private int retryCount = 0;

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** How many times a request is tried again after an IOException. */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		submit(new HttpHandler<String>(url, null, null, false, callBack, timeout, retryCount));
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		submit(new HttpHandler<String>(url, params == null ? new AjaxParams() : params, null, false,
				callBack, timeout, retryCount));
	}

	/**
	 * GETs url into the file target. With isResume and a non-empty target, only the rest is asked
	 * for (Range) and appended.
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		return submit(new HttpHandler<File>(url, null, new File(target), isResume, callBack,
				timeout, retryCount));
	}

	private <T> HttpHandler<T> submit(HttpHandler<T> handler) {
		handler.start();
		EXECUTOR.execute(handler);
		return handler;
	}
}
