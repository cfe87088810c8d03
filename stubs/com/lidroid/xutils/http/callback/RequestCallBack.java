/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * the listener of HttpUtils.send and HttpUtils.download. Every method runs on the main thread: onStart when the
 * request begins, onLoading for upload and download progress (isUploading tells which; total is -1 when the
 * length is unknown), then exactly one of onSuccess or onFailure, unless the HttpHandler was cancelled first.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
