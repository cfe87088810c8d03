// Stand-in for the Tencent QQ open SDK (not served): there is no QQ client here, so a share to QQ or Qzone fails: the listener's
// onError is called on the main thread; onActivityResultData has no pending request to finish and answers false.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		fail(listener, "QQ");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		fail(listener, "QQ空间");
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private void fail(final IUiListener listener, final String target) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "未安装QQ客户端，无法分享到" + target, "appId " + appId));
			}
		});
	}
}
