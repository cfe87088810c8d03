/*
 * Mutable record of one download: source URL, display name, file suffix, running and paused flags,
 * byte counts and speed, all accessed through plain getters and setters.
 */
package com.renrelin.frame.models;

/**
 * 下载文件的模型，保存在DownLoadDBManage的downLoad表中。
 * key（BaseModel）为文件的唯一标记，也是下载目录中的文件名，下载完成后文件名为key + "." + suffix。
 */
public class DownLoadModel extends BaseModel {

	/** 下载地址 */
	private String url;
	/** 显示名称 */
	private String name;
	/** 文件后缀，如apk */
	private String suffix;
	/** 是否正在下载 */
	private boolean isDownLoad = false;
	/** 是否暂停 */
	private boolean isPause = false;
	/** 已下载字节数 */
	private long currSize = 0;
	/** 文件总字节数，0表示未知 */
	private long totalSize = 0;
	/** 下载速度（字节/秒） */
	private long velocity = 0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isDownLoad() {
		return isDownLoad;
	}

	public void setDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public long getCurrSize() {
		return currSize;
	}

	public void setCurrSize(long currSize) {
		this.currSize = currSize;
	}

	/**
	 * A totalSize of 0 means unknown, so any progress computed as currSize / totalSize needs a
	 * zero check.
	 */
	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * The downLoad table created in BaseDBManage has no velocity column, so this value is not
	 * among the stored columns.
	 */
	public long getVelocity() {
		return velocity;
	}

	public void setVelocity(long velocity) {
		this.velocity = velocity;
	}
}
