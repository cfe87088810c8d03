/*
 * Holds one voice clip of a repair order: its address and duration text, plus local download state
 * that a screen updates while fetching the file. isDownload starts at 0. The handler is transient,
 * so a deserialized copy keeps the state code but has a null handler.
 */
package com.melverel.ui.entity;

import com.lidroid.xutils.http.HttpHandler;
import com.renrelin.frame.models.BaseModel;

import java.io.File;
import java.io.Serializable;

/**
 * 维修单里的一段语音：地址、时长（秒）和本机下载状态。
 */
public class VoiceModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	/** 时长（秒） */
	private String voice_time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVoice_time() {
		return voice_time;
	}

	public void setVoice_time(String voice_time) {
		this.voice_time = voice_time;
	}

	/** 下载状态：0 未下载, 1 成功, 2 正在下载, 3 失败 */
	private int isDownload = 0;
	/** 正在进行的下载，用来在离开页面时取消；不随对象序列化 */
	private transient HttpHandler<File> mhttphandler;

	public int getIsDownload() {
		return isDownload;
	}

	/**
	 * Any int is stored as given; only the four codes documented on the field have a meaning.
	 */
	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public HttpHandler<File> getMhttphandler() {
		return mhttphandler;
	}

	/**
	 * Holds the running request so it can be cancelled; the field is not cleared here when the
	 * download ends.
	 */
	public void setMhttphandler(HttpHandler<File> mhttphandler) {
		this.mhttphandler = mhttphandler;
	}
}
