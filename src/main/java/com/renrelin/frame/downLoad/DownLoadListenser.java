package com.renrelin.frame.downLoad;

import com.renrelin.frame.models.DownLoadModel;

/**
 * 下载状态监听，在创建HttpDownLoad的线程中回调
 * 
 * @see HttpDownLoad#setOnDownLoadListenser(DownLoadListenser)
 */
public interface DownLoadListenser {

	/** 开始下载 */
	public void beginDownLoad(DownLoadModel model);

	/** 下载中，约每秒一次，model中有已下载大小和速度 */
	public void upDateDownLoad(DownLoadModel model);

	/** 暂停下载 */
	public void pauseDownLoad(DownLoadModel model);

	/** 下载完成 */
	public void endDownLoad(DownLoadModel model);

	/** 下载出错 */
	public void errDownLoad(DownLoadModel model);
}
