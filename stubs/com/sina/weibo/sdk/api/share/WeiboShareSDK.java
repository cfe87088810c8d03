// Stand-in for the Sina Weibo share SDK (not served): there is no Weibo client here, so the API it makes reports the client as
// not installed (support level -1) and turns every share request down (false).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				Log.d("WeiboShareSDK", "registerApp " + appKey + ": no Weibo client");
				return false;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				Log.d("WeiboShareSDK", "sendRequest " + (request == null ? null : request.transaction) + ": no Weibo client");
				return false;
			}
		};
	}
}
