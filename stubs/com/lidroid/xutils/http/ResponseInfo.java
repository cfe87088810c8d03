/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * what RequestCallBack.onSuccess receives. result is the answer's body as a String for HttpUtils.send, or the
 * written File for HttpUtils.download.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
