/*
 * Holds one cached request as three plain values, the request string, the returned text and the
 * time stored, with getters and setters that accept any value, including null, without checks.
 */
package com.renrelin.frame.models;

import java.util.Date;

/**
 * 本地缓存数据模型，保存在LocalDataDBManage的cacheData表中。
 * key（BaseModel）为请求参数串的MD5，url为请求参数串，content为服务器返回的内容。
 */
public class LocalDataModel extends BaseModel {

	/** 请求参数串 */
	private String url;
	/** 缓存内容 */
	private String content;
	/** 缓存时间 */
	private Date time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
