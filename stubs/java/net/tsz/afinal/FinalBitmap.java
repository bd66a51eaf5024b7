// Stand-in for the afinal library's FinalBitmap: loads images over HttpURLConnection off the main thread,
// decodes them with BitmapFactory, keeps them in a memory cache (and in the configured disk cache folder)
// and hands them to the Displayer on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final int TIMEOUT = 10 * 1000;

	/** Decoded bitmaps by URL, shared by every FinalBitmap. */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	/** The URL each view waits for; a load that finishes after the view asked for another is dropped. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private Displayer displayer = new SimpleDisplayer();
	private String diskCachePath;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** Folder where loaded images are kept as files. */
	public void configDiskCachePath(String path) {
		this.diskCachePath = path;
	}

	public void configDisplayer(Displayer displayer) {
		this.displayer = displayer;
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, null, null);
	}

	/**
	 * Shows loadingBitmap until the image of uri is loaded, then hands it to the displayer; if it
	 * cannot be loaded, the displayer gets loadfailBitmap. A null view or an empty uri does nothing.
	 */
	public void display(final View imageView, final String uri, Bitmap loadingBitmap,
			final Bitmap loadfailBitmap) {
		if (imageView == null || uri == null || uri.length() == 0) {
			return;
		}
		PENDING.put(imageView, uri);
		Bitmap cached = MEMORY_CACHE.get(uri);
		if (cached != null) {
			displayer.loadCompletedisplay(imageView, cached, displayConfig);
			return;
		}
		if (loadingBitmap != null) {
			if (imageView instanceof ImageView) {
				((ImageView) imageView).setImageBitmap(loadingBitmap);
			} else {
				imageView.setBackground(new BitmapDrawable(imageView.getResources(), loadingBitmap));
			}
		}
		final Displayer displayer = this.displayer;
		final String diskCachePath = this.diskCachePath;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, diskCachePath);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(PENDING.get(imageView))) {
							return;
						}
						PENDING.remove(imageView);
						if (bitmap != null) {
							displayer.loadCompletedisplay(imageView, bitmap, displayConfig);
						} else {
							displayer.loadFailDisplay(imageView, loadfailBitmap);
						}
					}
				});
			}
		});
	}

	/** The image of uri from the memory cache or the disk cache, or null. */
	public Bitmap getBitmapFromCache(String uri) {
		Bitmap bitmap = MEMORY_CACHE.get(uri);
		if (bitmap == null) {
			bitmap = fromDisk(uri, diskCachePath);
		}
		return bitmap;
	}

	/** Disk cache, else network; the result goes into both caches. Null when it cannot be had. */
	private static Bitmap load(String uri, String diskCachePath) {
		Bitmap bitmap = fromDisk(uri, diskCachePath);
		if (bitmap != null) {
			return bitmap;
		}
		byte[] data;
		try {
			data = download(uri);
		} catch (IOException e) {
			return null;
		}
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		MEMORY_CACHE.put(uri, bitmap);
		File file = diskFile(uri, diskCachePath);
		if (file != null) {
			try {
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// Without a disk copy the image is loaded again next time.
			}
		}
		return bitmap;
	}

	private static Bitmap fromDisk(String uri, String diskCachePath) {
		File file = diskFile(uri, diskCachePath);
		if (file == null || !file.isFile()) {
			return null;
		}
		Bitmap bitmap;
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = readAll(in);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (bitmap != null) {
			MEMORY_CACHE.put(uri, bitmap);
		}
		return bitmap;
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The cache file of uri: its MD5 in hex, in the disk cache folder; null without a folder. */
	private static File diskFile(String uri, String diskCachePath) {
		if (diskCachePath == null || uri == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(diskCachePath, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
