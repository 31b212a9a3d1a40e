/*
 * DisplayImage must run on the UI thread, because it may set the bitmap at once. It records the
 * wanted url in the static map before anything else. PhotoLoader checks that map twice, before the
 * download and again on the main looper, so a row recycled to another url is never overwritten by
 * an older load. getBitmap is also called directly by BigImageLoader and Utils with their own
 * FileCache.
 */
package com.android.changshu.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载图片. Pictures come from a memory cache, then the disk cache (FileCache), then HTTP, on a
 * small pool of worker threads; the bitmap is set on the UI thread if the view still wants that
 * url. Nothing is shown on failure. The caches, the pool and the view-to-url map are shared, as
 * screens make a new loader for every row.
 */
public class ImageLoader {

	/**
	 * Bounded by bytes, not entries: an eighth of the VM's maximum heap, with each bitmap counted
	 * by getByteCount. A 64 MB heap therefore allows about 8 MB of pictures.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Weak keys let the views of closed screens be collected. The synchronized wrapper is needed
	 * because the UI thread writes the map while the workers read it.
	 */
	private static final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			// Daemon threads do not keep the process alive for pending loads.
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * May be null or not yet attached: screens build loaders while their fields are initialised.
	 * It is used only when a picture is loaded, and a null one gives way to the view's context.
	 */
	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the cache check, so a pending load for this view's old url finds the new
		// url and gives up.
		views.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A null context falls back to the view's context. Both lead to the same folder, since
		// FileCache builds it from getCacheDir.
		FileCache fileCache = new FileCache(context != null ? context : imageView.getContext());
		executor.submit(new PhotoLoader(url, imageView, fileCache));
	}

	private class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;
		final FileCache fileCache;

		PhotoLoader(String url, ImageView imageView, FileCache fileCache) {
			this.url = url;
			this.imageView = imageView;
			this.fileCache = fileCache;
		}

		public void run() {
			// Skips the download when the view was given another url while this job waited in the
			// queue.
			if (!url.equals(views.get(imageView)))
				return;
			final Bitmap bitmap = getBitmap(url, fileCache);
			if (bitmap == null)
				return;
			// Stored from the worker thread; LruCache's methods are synchronized, so no extra lock
			// is needed.
			memoryCache.put(url, bitmap);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (url.equals(views.get(imageView)))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	/** The picture from the disk cache, else downloaded into it; null on failure. */
	static Bitmap getBitmap(String url, FileCache fileCache) {
		File f = fileCache.getFile(url);
		if (f.exists()) {
			// A cached file that does not decode falls through to a fresh download over it.
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b != null)
				return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
				os.write(buffer, 0, len);
			os.close();
			is.close();
			conn.disconnect();
			// Decodes from the file just written, so the picture is both cached and returned; the
			// result is null if the bytes are not a picture.
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is removed, so the next request downloads again instead of
			// finding it.
			f.delete();
			return null;
		}
	}
}
