// Stand-in for the afinal library's HttpHandler: one request of FinalHttp, run off the main thread over
// HttpURLConnection; its answer goes to the AjaxCallBack on the main thread, and stop() cancels it.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private static final int BUFFER_SIZE = 8192;
	/** Least time between two onLoading calls of a download. */
	private static final long LOADING_INTERVAL_MS = 200;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final AjaxParams params;
	private final File target;
	private final boolean isResume;
	private final AjaxCallBack<T> callBack;
	private final int timeout;
	private final int retryCount;

	private volatile boolean stopped = false;
	private volatile HttpURLConnection connection;

	/**
	 * params: the form of a POST, null for a GET. target: the file a download writes, null for a
	 * request whose answer is the body as a String.
	 */
	public HttpHandler(String url, AjaxParams params, File target, boolean isResume,
			AjaxCallBack<T> callBack, int timeout, int retryCount) {
		this.url = url;
		this.params = params;
		this.target = target;
		this.isResume = isResume;
		this.callBack = callBack;
		this.timeout = timeout;
		this.retryCount = retryCount;
	}

	/** Cancels the transfer; no more callbacks are delivered. */
	public void stop() {
		stopped = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/** Delivers onStart; called on the caller's thread before the work is queued. */
	public void start() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	@Override
	public void run() {
		int tries = 0;
		while (!stopped) {
			try {
				final T result = execute();
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(result);
					}
				});
				return;
			} catch (StatusException e) {
				fail(e, e.code, e.getMessage());
				return;
			} catch (IOException e) {
				if (stopped) {
					return;
				}
				if (tries < retryCount) {
					tries++;
					continue;
				}
				fail(e, 0, e.getMessage() == null ? e.toString() : e.getMessage());
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private T execute() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			long existing = 0;
			if (target != null && isResume && target.exists() && target.length() > 0) {
				existing = target.length();
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			if (params != null) {
				byte[] body = params.toFormString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String message = conn.getResponseMessage();
				throw new StatusException(code, message == null ? "HTTP " + code : message);
			}
			InputStream in = conn.getInputStream();
			try {
				if (target == null) {
					return (T) readString(in);
				}
				// A server that ignores the Range header sends the whole file again.
				boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
				return (T) readFile(in, append ? existing : 0, conn.getContentLengthLong(), append);
			} finally {
				in.close();
			}
		} finally {
			connection = null;
			conn.disconnect();
		}
	}

	private String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (stopped) {
				throw new IOException("stopped");
			}
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private File readFile(InputStream in, long existing, long length, boolean append)
			throws IOException {
		final long count = length < 0 ? -1 : existing + length;
		long current = existing;
		long lastReport = System.nanoTime() / 1000000 - LOADING_INTERVAL_MS;
		OutputStream out = new FileOutputStream(target, append);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (stopped) {
					throw new IOException("stopped");
				}
				out.write(buffer, 0, n);
				current += n;
				long now = System.nanoTime() / 1000000;
				if (count > 0 && now - lastReport >= LOADING_INTERVAL_MS) {
					lastReport = now;
					loading(count, current);
				}
			}
		} finally {
			out.close();
		}
		if (count > 0) {
			loading(count, current);
		}
		return target;
	}

	private void loading(final long count, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void fail(final Throwable t, final int errorNo, final String strMsg) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** Runs r on the main thread unless the request was stopped by then. */
	private void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}

	/** A reply whose status is not 2xx. */
	private static class StatusException extends IOException {
		final int code;

		StatusException(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
