/*
 * DisplayImage records which URL each ImageView wants and serves the image from a memory cache
 * when it can; otherwise it hands the work to a pool of three threads. The worker reads a file
 * named by the MD5 of the URL, downloading it first when allowed, then caches the bitmap and posts
 * it back to the main thread. The memory cache, the pool and the view map are static, so every
 * ImageLoader shares them; the disk folder belongs to each instance.
 */
package com.example.warmcommunication.task.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.warmcommunication.encryption.MD5Util;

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

/**
 * 网络图片加载：先查内存缓存，再查缓存目录中的文件，都没有才下载；读文件和下载都在后台线程。
 * 同一个 ImageView 只显示最后一次请求的图片（列表行复用时不会串图）。
 */
public class ImageLoader {

	/**
	 * Sized in bytes, one eighth of the heap limit (32 MB of 256 MB), with each bitmap counted by
	 * its pixel byte count.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views that nothing else references drop out of the map.
	 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * @param onlyFromCache 为 true 时只显示已缓存的图片，不下载
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean onlyFromCache) {
		// Recorded before any early return, so a load still running for an earlier URL cannot take
		// over the view; an empty URL leaves the view as it is.
		imageViews.put(imageView, url == null ? "" : url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, because it may read the disk and the network.
				final Bitmap loaded = load(url, onlyFromCache);
				if (loaded == null) {
					return;
				}
				// Cached even if the view has moved on to another URL, so later requests for this
				// one are served from memory.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread when the bitmap arrives; if the view was
						// given another URL in the meantime, the bitmap is not shown.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean onlyFromCache) {
		File file = new File(cacheDir, MD5Util.ToMD5(url));
		// With onlyFromCache set, a missing file gives null and nothing is shown.
		if (!file.exists() && !onlyFromCache) {
			download(url, file);
		}
		// decodeFile returns null for a file it cannot read, which counts as a miss.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private void download(String url, File file) {
		// The download goes into a .tmp file that is renamed at the end, so an unfinished download
		// never appears under the name that load looks for.
		File temp = new File(cacheDir, file.getName() + ".tmp");
		try {
			cacheDir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 leaves no file behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure deletes the partial temp file.
			temp.delete();
		}
	}
}
