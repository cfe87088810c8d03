/*
 * Writes pictures into the app's own cache folder and returns their paths. Every saving method
 * returns "" on failure. saveBitmapFile with a source path writes mulu/ts_index.jpg through
 * saveBitmapFileNoCache, then records the pair in the CacheImage table that Bimp.checkcache reads;
 * the other savers only write files. createQRCode draws a code with EncodingHandler, optionally
 * stamps a logo in the middle, and saves it as PNG.
 */
package com.melverel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.melverel.ui.entity.CacheImage;
import com.melverel.utils.EncodingHandler;
import com.renrelin.frame.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用自己的图片缓存：压缩后的上传图片、头像、二维码都存在 getMyImageCachePath 下，
 * 设置里的"清除缓存"会清掉这个目录。
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	/** 压缩保存的 JPEG 质量 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * 图片缓存目录（以 / 结尾），不存在时创建。外部缓存目录不可用时用内部缓存目录。
	 */
	public static String getMyImageCachePath(Context context) {
		// getExternalCacheDir returns null when shared storage is not available, so the internal
		// cache folder is used then.
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "myimagecache");
		if (!dir.exists()) {
			// The result of mkdirs is not checked. If the folder cannot be made, the later
			// FileOutputStream throws, and the saving method returns "".
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, for example path +
		// "head.jpg".
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 按照片的 EXIF 方向把图片转正；没有方向信息或读不出时原样返回
	 */
	public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return bitmap;
		}
		// A file with no readable EXIF yields 0, so the same Bitmap object comes back. Only photos
		// marked 90, 180 or 270 are copied.
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new rotated bitmap and leaves the input untouched. For 90 or 270 degrees the
		// sides swap, so 4000x3000 becomes 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 照片 EXIF 里记的旋转角度：0、90、180 或 270
	 */
	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// A missing tag is read as ORIENTATION_NORMAL. Mirrored orientations such as TRANSPOSE
			// also fall to default, so both give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 把图片存为缓存目录下的 name.jpg，返回文件路径；bitmap 为空或写入失败时返回 ""
	 */
	public static String saveBitmapFile(Bitmap bitmap, Context context, String name) {
		// Reusing the same name overwrites the earlier file.
		return writeJpeg(bitmap, new File(getMyImageCachePath(context), name + ".jpg"));
	}

	/**
	 * 把压缩后的图片存为缓存目录下 mulu/ts_index.jpg，并记下它是 srcPath 的压缩副本，
	 * 以后 Bimp.checkcache(srcPath) 直接返回它。返回文件路径；失败时返回 ""。
	 */
	public static String saveBitmapFile(Bitmap bitmap, Context context, String mulu, String ts, int index,
			String srcPath) {
		// Example: mulu "repair", ts "1462" and index 2 give <cache>/repair/1462_2.jpg.
		String path = saveBitmapFileNoCache(bitmap, context, mulu, ts + "_" + index, srcPath);
		// A row is written only after the file was saved and a source path is known. A failed save
		// therefore leaves no row.
		if (!path.equals("") && srcPath != null && !srcPath.equals("")) {
			try {
				DbUtils db = Bimp.getCacheDb(context);
				// Deleting an earlier row for the same source first keeps one row per source
				// picture, so checkcache's findFirst finds the newest copy.
				CacheImage old = db.findFirst(Selector.from(CacheImage.class).where("bigimagespath", "=", srcPath));
				if (old != null) {
					db.delete(old);
				}
				CacheImage cache = new CacheImage(srcPath, path);
				// The copy's file path is used as the row id.
				cache.setId(path);
				db.save(cache);
			} catch (DbException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return path;
	}

	/**
	 * 同上，但不记为 srcPath 的压缩副本（例如相机每次覆盖的同一个临时文件）。
	 * The file is mulu/ts.jpg under the cache directory.
	 */
	public static String saveBitmapFileNoCache(Bitmap bitmap, Context context, String mulu, String ts,
			String srcPath) {
		// A null mulu puts the file directly in the cache folder.
		File dir = new File(getMyImageCachePath(context), mulu == null ? "" : mulu);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return writeJpeg(bitmap, new File(dir, ts + ".jpg"));
	}

	/**
	 * 生成带 logo 的二维码图片（边长 size 像素，logo 占中间五分之一），存成 PNG 并返回路径；
	 * 失败时返回 ""。A null logo gives a plain code.
	 */
	public static String createQRCode(Context context, String content, int size, Bitmap logo) {
		try {
			// Throws WriterException for empty content. The catch below turns that into "".
			Bitmap code = EncodingHandler.createQRCode(content, size);
			if (logo != null) {
				// The code is copied into a mutable ARGB_8888 bitmap so the Canvas can draw the
				// logo onto it.
				Bitmap withLogo = code.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(withLogo);
				// Example: a 500-pixel code gives a 100-pixel logo square from (200,200) to
				// (300,300). The logo is scaled into that square whatever its own size.
				int logoSize = size / 5;
				int left = (withLogo.getWidth() - logoSize) / 2;
				int top = (withLogo.getHeight() - logoSize) / 2;
				canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
				code = withLogo;
			}
			File dir = new File(getMyImageCachePath(context), "qrcode");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The millisecond timestamp gives each call a new file name, so earlier codes stay
			// until the cache folder is cleared.
			File file = new File(dir, "qr_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless and ignores the quality value, so the code's edges stay sharp.
				if (!code.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					return "";
				}
				out.flush();
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e(TAG, "二维码生成失败:" + e.getMessage());
			return "";
		}
	}

	/**
	 * Shared by both JPEG savers. A null bitmap or any write failure gives ""; success gives the
	 * absolute path. Once the stream is opened, it is closed in every case.
	 */
	private static String writeJpeg(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return "";
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Encodes at JPEG_QUALITY. A false result from compress is reported as a failure.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				return "";
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		}
	}
}
