// Stand-in for the WeChat open SDK (not served): there is no WeChat client here, so the API it makes reports WeChat as not
// installed and turns every request down (false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.d("WXAPIFactory", "registerApp " + id + ": no WeChat client");
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.d("WXAPIFactory", "sendReq " + (req == null ? null : req.transaction) + ": no WeChat client");
				return false;
			}
		};
	}
}
