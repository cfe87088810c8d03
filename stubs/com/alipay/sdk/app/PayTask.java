// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): the billing behind
// com.melverel.util.PayUtils. There is no Alipay here, so every payment answers unpaid: the user
// left the cashier without paying (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order text; answers as Alipay does, e.g.
	 * "resultStatus={6001};memo={用户中途取消};result={}". Blocks like the real one, so callers run it
	 * off the main thread.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Log.d("PayTask", "unpaid: " + orderInfo);
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
