/*
 * Shows the shipment tracking for one order as HTML in a WebView. onCreate builds the views and at
 * once requests the tracking text for the order id from the "id" extra. The returned text is
 * passed through HTMLDecoder and loaded into the WebView; a fixed "no logistics information yet"
 * message is shown instead when the server reports failure or returns nothing. onDestroy dismisses
 * the loading dialog and tears down the WebView.
 */
package com.melverel.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.HTMLDecoder;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单物流Activity
 * 
 */
public class OrderLogisticsActivity extends CommonActivity {
	private WebView wvAdvertDetail = null;
	private LinearLayout webview_container;
	private Dialog dialog;
	private URLWebApi webApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_advertnotice);
		set_Title("订单物流");
		initView();
		loadData();
	}

	/**
	 * 设置数据
	 */
	private void initData(String content) {
		// Each call replaces the page currently shown in the WebView.
		wvAdvertDetail.loadData(content, "text/html;charset=UTF-8", null);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		this.wvAdvertDetail = (WebView) this.findViewById(R.id.wvAdvertDetail);
		this.webview_container = (LinearLayout) this.findViewById(R.id.webview_container);
		this.webApi = new URLWebApi(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Created here, before the request, so the callbacks and onDestroy have a dialog to use.
		this.dialog = Tool.createLoadingDialog(this);
		HttpUtils http = new HttpUtils();
		// The order id is sent as the parameter "id=<value>".
		String url = webApi.getParamById("/1.0/advert/kuaiDi", "id=" + this.getIntent().getStringExtra("id"));
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String value = responseInfo.result.toString();
						try {
							JSONObject all = new JSONObject(value);
							JSONObject result = all.optJSONObject("result");
							String obj = all.optString("obj");
							ResultModel resultModel = new ResultModel();
							resultModel.setDatas(result);
							// Only code "0" shows the returned text; any other code shows the
							// placeholder instead, whereas the order details screen also accepts
							// "1".
							if (resultModel.getResultCode().equals("0")) {
								// An empty string or the text "null" also falls back to the
								// placeholder message.
								if (!obj.equals("") && !obj.equals("null")) {
									obj = HTMLDecoder.decode(obj);
								} else {
									obj = HTMLDecoder.decode("暂时查询不到物流信息");
								}
								initData(obj);
							} else {
								obj = HTMLDecoder.decode("暂时查询不到物流信息");
								initData(obj);

							}
						} catch (JSONException e) {
							LogUtil.e("JSONException", e.getMessage());
						}

						// hide only makes the dialog invisible; onDestroy dismisses it for good.
						dialog.hide();
					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.hide();
						ToastUtils.HttpToast(error.getExceptionCode(), OrderLogisticsActivity.this, 0);
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.dialog != null)
			this.dialog.dismiss();
		
		// The WebView is removed from webview_container before destroy, so the view hierarchy no
		// longer holds a destroyed view.
		if (wvAdvertDetail != null) {
			this.webview_container.removeView(this.wvAdvertDetail);
			wvAdvertDetail.removeAllViews();
			wvAdvertDetail.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking is paired across onResume and onPause under the same page name.
		MobclickAgent.onPageStart("OrderTrack");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderTrack");
		MobclickAgent.onPause(this);
	}
}
