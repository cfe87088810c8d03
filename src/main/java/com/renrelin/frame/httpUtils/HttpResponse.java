/*
 * Plain result holder for an HTTP request, with the request URL, the status code and the raw body
 * bytes, all filled in through its setters.
 */
package com.renrelin.frame.httpUtils;

import com.renrelin.frame.models.BaseModel;

/**
 * http 请求的结果：请求地址、状态码和返回的数据
 * 
 * @see HttpUtil
 */
public class HttpResponse extends BaseModel {

	private String url;
	/** http状态码，请求未得到响应时为0 */
	private int stateCode = 0;
	/** 服务器返回的数据 */
	private byte[] data;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
