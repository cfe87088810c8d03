/*
 * Static helpers that compress a Bitmap, either to an in-memory PNG byte array or to a file whose
 * format follows its name. The file variant creates the directory if needed, closes the stream in
 * every case and reports success as a boolean.
 */
package com.renrelin.frame.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	private BitmapUtil() {
	}

	/**
	 * Bitmap转为PNG格式的字节数组
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 把图片保存到目录dirPath下的fileName文件中。fileName以".png"结尾时存为PNG，否则存为JPEG。
	 * 
	 * @return 保存成功返回true
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String dirPath, String fileName) {
		if (bitmap == null || dirPath == null || fileName == null) {
			return false;
		}
		File dir = new File(dirPath);
		// mkdirs is tried only when the directory is missing; an existing directory is reused.
		if (!dir.exists() && !dir.mkdirs()) {
			LogUtil.w(TAG, "创建目录失败:" + dirPath);
			return false;
		}
		// The suffix check ignores case, so "a.PNG" is saved as PNG and "a.jpg" or "a" as JPEG.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			// Returns compress's own result, so a failed encode gives false even without an
			// exception.
			return ok;
		} catch (IOException e) {
			LogUtil.w(TAG, e);
			return false;
		} finally {
			// Closing in finally releases the file after success, an encode failure or an
			// IOException.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.w(TAG, e);
				}
			}
		}
	}
}
