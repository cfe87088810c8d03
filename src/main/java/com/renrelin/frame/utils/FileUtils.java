/*
 * Builds app directory paths under a root chosen by getAppRoot, external files when storage is
 * mounted and internal files otherwise. The image path getter also creates its directory, while
 * the download path getter leaves creation to createAppDownLoadFile. Other helpers list a
 * directory, report free external space, and delete a directory recursively with deleteFile.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 文件工具类：应用的图片、下载目录，存储卡空间，删除目录
 * 
 * 目录放在应用的外部文件目录下（无存储卡时放在内部文件目录下），返回的路径都以"/"结尾。
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	/** 图片目录名 */
	private static final String IMAGE_DIR = "image";
	/** 下载目录名 */
	private static final String DOWNLOAD_DIR = "download";

	private FileUtils() {
	}

	/**
	 * 应用的根目录：存储卡可用时为外部文件目录，否则为内部文件目录
	 */
	private static File getAppRoot(Context context) {
		File root = null;
		if (DeviceUtil.isSdcardEnable()) {
			// getExternalFilesDir can return null even when mounted, and the check below then
			// falls back.
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		return root;
	}

	private static String getAppDirPath(Context context, String name) {
		// Example: root ".../files" and name "image" give ".../files/image/", so callers can
		// append a file name directly.
		return new File(getAppRoot(context), name).getAbsolutePath() + File.separator;
	}

	private static boolean createDir(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			// An existing path counts only if it is a directory; a plain file of that name gives
			// false.
			return dir.isDirectory();
		}
		boolean made = dir.mkdirs();
		if (!made) {
			LogUtil.w(TAG, "创建目录失败:" + path);
		}
		return made;
	}

	/**
	 * 图片缓存目录，以"/"结尾，例如".../files/image/"
	 */
	public static String getAppImageFilePath(Context context) {
		String path = getAppDirPath(context, IMAGE_DIR);
		// The result is ignored, so the path is returned even if the directory could not be made.
		createDir(path);
		return path;
	}

	/**
	 * 创建图片缓存目录
	 */
	public static boolean createAppImageFile(Context context) {
		return createDir(getAppDirPath(context, IMAGE_DIR));
	}

	/**
	 * 下载目录，以"/"结尾
	 */
	public static String getAppDownLoadFilePath(Context context) {
		return getAppDirPath(context, DOWNLOAD_DIR);
	}

	/**
	 * 创建下载目录
	 */
	public static boolean createAppDownLoadFile(Context context) {
		return createDir(getAppDirPath(context, DOWNLOAD_DIR));
	}

	/**
	 * 目录下的文件和子目录，目录不存在或不是目录时返回null
	 */
	public static File[] getDirChildFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return null;
		}
		// listFiles can still return null, for example on an I/O error.
		return dir.listFiles();
	}

	/**
	 * 存储卡剩余可用空间（字节），存储卡不可用时返回0
	 */
	public static long getSDCardFree() {
		if (!DeviceUtil.isSdcardEnable()) {
			return 0;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are long, so large cards do not overflow int.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			LogUtil.w(TAG, e);
			return 0;
		}
	}

	/**
	 * 删除目录及其中所有文件。path不存在时按存储卡根目录下的相对路径处理，
	 * 例如"/示例应用/audio"指存储卡上的示例应用/audio目录。
	 * 
	 * @return 目录已不存在时返回true
	 */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			// Only when the given path is missing is it retried relative to external storage.
			dir = new File(Environment.getExternalStorageDirectory(), path);
		}
		if (!dir.exists()) {
			// Nothing to delete counts as success.
			return true;
		}
		deleteFile(dir);
		// Success is judged by whether the directory is gone, not by each delete call.
		return !dir.exists();
	}

	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			// Children are deleted first because a directory must be empty before File.delete can
			// remove it.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// Failures are only logged; the walk carries on, and deleteDirectory reports the outcome.
		if (!file.delete()) {
			LogUtil.w(TAG, "删除失败:" + file.getAbsolutePath());
		}
	}
}
