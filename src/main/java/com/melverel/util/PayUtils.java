/*
 * Runs an Alipay payment. aLiPay builds a quoted key="value" order string, runs PayTask.pay on a
 * new background thread, and posts the raw result back to the main thread. There onPayResult reads
 * its resultStatus and calls the listener. One shared instance is kept, and each getInstance call
 * swaps in the caller's context; aLiPay fixes the context it will use when it is called.
 */
package com.melverel.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.renrelin.frame.utils.LogUtil;

/**
 * 支付宝支付：按订单号、金额、回调地址拼出订单信息交给支付宝收银台，支付结束后在主线程回调。
 * 收银台返回 resultStatus 9000 为支付成功；6001 为用户取消；其他为支付失败。
 */
public class PayUtils {

	/** 支付成功 */
	public static final String PAY_SUCCESS = "9000";
	/** 用户中途取消 */
	public static final String PAY_CANCEL = "6001";

	private static PayUtils instance;
	private Context mContext;
	/**
	 * Tied to the main looper so the listener callbacks and the toast run on the UI thread,
	 * whichever thread made the instance.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 支付结束的回调：onComplement 支付成功，onCancle 没有付款（取消或失败）
	 */
	public interface PayComplementListener {
		void onComplement();

		void onCancle();
	}

	private PayUtils(Context context) {
		mContext = context;
	}

	/**
	 * 每次取用时换成当前页面，收银台挂在这个页面上
	 */
	public static synchronized PayUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PayUtils(context);
		} else {
			// The newest page replaces the earlier context, so the old page is no longer
			// referenced here.
			instance.mContext = context;
		}
		return instance;
	}

	/**
	 * 支付宝支付
	 *
	 * @param subject    商品名称
	 * @param body       商品详情
	 * @param notifyUrl  服务器异步通知地址
	 * @param outTradeNo 商户订单号
	 * @param totalFee   金额（元）
	 * @param listener   支付结束的回调
	 */
	public void aLiPay(String subject, String body, String notifyUrl, String outTradeNo, String totalFee,
			final PayComplementListener listener) {
		final String orderInfo = getOrderInfo(subject, body, notifyUrl, outTradeNo, totalFee);
		// Captured now so that a getInstance from another page during the payment does not change
		// which context shows the result toast.
		final Context context = mContext;
		LogUtil.i("支付宝订单", orderInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask task = new PayTask(context instanceof Activity ? (Activity) context : null);
				// pay blocks until the cashier closes, which is why it runs on its own thread
				// rather than the main one.
				final String result = task.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(context, result, listener);
					}
				});
			}
		}).start();
	}

	private void onPayResult(Context context, String result, PayComplementListener listener) {
		String status = getResultStatus(result);
		LogUtil.i("支付宝返回", result);
		// Only 9000 counts as paid. Any other code, including "" from an unreadable result, goes
		// to onCancle.
		if (PAY_SUCCESS.equals(status)) {
			if (listener != null) {
				listener.onComplement();
			}
		} else {
			// Example: "resultStatus={6001};..." shows 支付已取消, while 4000 or "" shows 支付失败. Both
			// cases then call onCancle.
			ToastUtils.showShort(context, PAY_CANCEL.equals(status) ? "支付已取消" : "支付失败");
			if (listener != null) {
				listener.onCancle();
			}
		}
	}

	/**
	 * 订单信息，如 partner="..."&out_trade_no="..."&subject="..."&total_fee="0.01"&notify_url="..."
	 */
	private String getOrderInfo(String subject, String body, String notifyUrl, String outTradeNo, String totalFee) {
		StringBuilder sb = new StringBuilder();
		// Each value is written inside double quotes, and the pairs are joined by &. subject is
		// trimmed, and a null subject or body becomes an empty value.
		sb.append("out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject == null ? "" : subject.trim()).append("\"");
		sb.append("&body=\"").append(body == null ? "" : body).append("\"");
		sb.append("&total_fee=\"").append(totalFee).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * 从 "resultStatus={9000};memo={};result={...}" 取出 9000
	 */
	static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// Takes the first part that starts with resultStatus=. A result without one gives "",
		// which onPayResult treats as failure.
		for (String part : result.split(";")) {
			part = part.trim();
			if (part.startsWith("resultStatus=")) {
				String value = part.substring("resultStatus=".length());
				// Braces are stripped only when both are present, so "resultStatus={9000}" and
				// "resultStatus=9000" both give 9000.
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return "";
	}
}
