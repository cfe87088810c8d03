package com.melverel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.melverel.ui.entity.CacheImage;
import com.renrelin.frame.utils.LogUtil;

import java.io.File;

/**
 * 上传前的图片压缩：取缩小后的图片，查已压缩过的副本。
 * Compressed copies are remembered as CacheImage rows (bigimagespath = the original picture,
 * smallimagespath = its compressed copy) in the "xUtilsMelverel" database that
 * FlashScreenActivity creates; BitmapUtil.saveBitmapFile adds the rows.
 */
public class Bimp {
	private static final String TAG = "Bimp";
	/** 缩小后图片长边的最大像素 */
	public static final int MAX_SIZE = 1280;

	/**
	 * 打开保存压缩图片记录的数据库（与 FlashScreenActivity 建表的是同一个库）
	 */
	static DbUtils getCacheDb(Context context) {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName("xUtilsMelverel");
		config.setDbVersion(1);
		return DbUtils.create(config);
	}

	/**
	 * 查找 srcPath 这张图片已压缩过的副本路径。
	 * Returns "" when there is none or its file has been removed (for example by the cache clean in
	 * the settings); a row whose file is gone is deleted.
	 */
	public static String checkcache(String srcPath, Context context) {
		if (srcPath == null || srcPath.equals("") || context == null) {
			return "";
		}
		try {
			DbUtils db = getCacheDb(context);
			CacheImage cache = db.findFirst(Selector.from(CacheImage.class).where("bigimagespath", "=", srcPath));
			if (cache != null) {
				String small = cache.getSmallimagespath();
				if (small != null && !small.equals("") && new File(small).isFile()) {
					return small;
				}
				db.delete(cache);
			}
		} catch (DbException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		return "";
	}

	/**
	 * 缩小读入图片：采样率取 2 的幂，使长边不超过 MAX_SIZE，例如 3000x2000 的照片读成 750x500。
	 * Returns null when the file cannot be read as a picture.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		if (filePath == null || filePath.equals("")) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		while (longSide / inSampleSize > MAX_SIZE) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
