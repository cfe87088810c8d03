/*
 * Singleton image loader. display first looks for a bitmap in an in-memory LRU cache keyed by URL
 * plus requested size, and otherwise queues load on a three-thread pool. load reuses a file named
 * by the MD5 of the URL in the app image directory, or downloads it through a temporary file, then
 * decodes it, optionally subsampled. Decoded bitmaps go into the memory cache and are shown on the
 * main thread through handler, but only if the view's latest request in viewUrls still has the
 * same key. Failures are logged and leave the view unchanged.
 */
package com.renrelin.frame.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存、文件缓存（应用图片目录，文件名为url的MD5），后台线程下载，主线程显示。
 * 
 * 显示到ImageView时设置为图片，其他View设置为背景。同一个View先后加载多个url时（如列表中复用的行），
 * 只显示最后一次请求的图片。
 */
public class FinalBitmap {

	private static final String TAG = "FinalBitmap";
	private static final int CONNECT_TIME_OUT = 10000;
	private static FinalBitmap finalBitmap = null;

	private final Context context;
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * At most three downloads or decodes run at once; further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Carries results back to the main thread, where views are updated and viewUrls is read.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个View最后一次请求的url，只在主线程读写 */
	private final Map<View, String> viewUrls = new WeakHashMap<View, String>();

	private FinalBitmap(Context context) {
		this.context = context;
		// 内存缓存占最大可用内存的1/8
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// The limit is in bytes, and each entry is charged its bitmap byte count; for example, a
		// 64 MB heap limit gives an 8 MB cache.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 获取单例对象
	 */
	public static synchronized FinalBitmap create(Context context) {
		if (finalBitmap == null) {
			Context app = context.getApplicationContext();
			// Holding the application context keeps the singleton from retaining the first
			// caller's Activity.
			finalBitmap = new FinalBitmap(app == null ? context : app);
		}
		return finalBitmap;
	}

	/**
	 * 按原图大小显示
	 */
	public void display(View imageView, String uri) {
		display(imageView, uri, 0, 0);
	}

	/**
	 * 显示图片，宽高大于0时按该尺寸缩小采样以节省内存
	 */
	public void display(final View imageView, final String uri, final int bitmapWidth,
			final int bitmapHeight) {
		if (imageView == null || StringUtil.isEmpty(uri)) {
			return;
		}
		// The size is part of the key, so the same URL requested at 0x0 and at 100x100 is cached
		// as two entries, such as "u#0x0" and "u#100x100".
		final String cacheKey = uri + "#" + bitmapWidth + "x" + bitmapHeight;
		// The key is recorded before the cache lookup, so even a cache hit replaces an earlier
		// pending request for this view.
		viewUrls.put(imageView, cacheKey);
		Bitmap cached = memoryCache.get(cacheKey);
		if (cached != null && !cached.isRecycled()) {
			show(imageView, cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, bitmapWidth, bitmapHeight);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(cacheKey, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the result if the view has since been given another request, for
						// example a recycled list row.
						if (cacheKey.equals(viewUrls.get(imageView))) {
							show(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/**
	 * 先读文件缓存，没有时下载并写入文件缓存。在后台线程中执行。
	 */
	private Bitmap load(String uri, int width, int height) {
		File file = new File(FileUtils.getAppImageFilePath(context) + StringUtil.getMD5(uri));
		// An empty cached file counts as missing and is downloaded again.
		if (!file.exists() || file.length() == 0) {
			if (!download(uri, file)) {
				return null;
			}
		}
		return decode(file, width, height);
	}

	private boolean download(String uri, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		// The temp name includes the thread id, so two workers fetching the same URL write to
		// separate files.
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(CONNECT_TIME_OUT);
			// Any status other than 200 counts as a failure, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.w(TAG, "图片下载失败:" + uri + ",stateCode:" + conn.getResponseCode());
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// The stream is closed before the rename, and out is set to null so finally does not
			// close it a second time.
			out.close();
			out = null;
			// 下载完整后才改名，避免留下不完整的缓存文件
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogUtil.w(TAG, "图片下载失败:" + uri);
			LogUtil.w(TAG, e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtil.w(TAG, e);
			}
			if (conn != null) {
				conn.disconnect();
			}
			// The temp file is removed in every outcome; after a successful rename it no longer
			// exists.
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	/**
	 * 解码文件，宽高大于0时取不小于该尺寸的最大2的幂采样率
	 */
	private Bitmap decode(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int sample = 1;
			// Doubles the sample while the halved image still covers the requested size. For
			// example, a 1000x800 file requested at 200x200 gets sample 4 (250x200), because 8
			// would give 125x100.
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			// 文件不是图片，删除以便下次重新下载
			LogUtil.w(TAG, "图片解码失败:" + file.getName());
			file.delete();
		}
		return bitmap;
	}
}
