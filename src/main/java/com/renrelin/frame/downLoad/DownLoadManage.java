/*
 * Holder for the shared download directory setting; it cannot be instantiated.
 */
package com.renrelin.frame.downLoad;

/**
 * 下载管理
 * 
 * @see HttpDownLoad
 */
public class DownLoadManage {

	/**
	 * 下载目录，以"/"结尾（如FileUtils.getAppDownLoadFilePath的返回值）。为null时HttpDownLoad
	 * 检查存储卡剩余空间。
	 */
	public static String downLoadPath = null;

	private DownLoadManage() {
	}
}
