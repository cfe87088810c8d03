/*
 * Loads the phone numbers for one service category and the current community from the server, then
 * lists them as rows in a popup; tapping a row logs an analytics event and opens the dialer with
 * that number. Loading starts in the constructor, and waterphonedatas records the outcome: null
 * while unloaded or after a parse error, empty when the server has no numbers, and filled
 * otherwise. showAtLocation reads that state to decide whether to show only a toast, retry the
 * request, or dim the activity and show. restartcall reloads when the stored community id has
 * changed since the last request.
 */
package com.melverel.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.ui.entity.WaterModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallPhonePopup extends PopupWindow implements View.OnClickListener {

	private Activity mcontext;
	private LinearLayout lin_phones;
	private ProgressBar progressBar;
	private LinearLayout content;
	private LinearLayout.LayoutParams params;
	/**
	 * Null means not loaded yet or unreadable; an empty list means the community has no numbers
	 * for this category.
	 */
	private List<WaterModel> waterphonedatas;
	private String category;
	private String title;
	/**
	 * Handle of the latest request, kept so a new request can cancel one still running and so
	 * showAtLocation can check whether the last one failed.
	 */
	HttpHandler<String> httphandler1;
	/**
	 * Community id used by the latest request, compared in restartcall against the stored setting.
	 */
	private String community_id;
	private TextView seller_name_tv;

	public CallPhonePopup(Context mContext, String title, String category) {
		this.mcontext = (Activity) mContext;
		this.category = category;
		this.title = title;
		View topicview = LayoutInflater.from(mContext).inflate(
				R.layout.popup_callphone, null);

		seller_name_tv = (TextView) topicview.findViewById(R.id.selle_name);
		seller_name_tv.setText(title);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(mContext, 45));
		params.topMargin = DeviceUtil.dip2px(mContext, (float) 0.5);
		lin_phones = (LinearLayout) topicview.findViewById(R.id.lin_phones);
		progressBar = (ProgressBar) topicview.findViewById(R.id.progressBar);
		content = (LinearLayout) topicview.findViewById(R.id.content);

		TextView cancle_tv = (TextView) topicview.findViewById(R.id.cancle);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setAnimationStyle(R.style.popwin_anim_style);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = mcontext.getWindow()
						.getAttributes();
				params.alpha = 1f;
				mcontext.getWindow().setAttributes(params);
			}
		});
		setContentView(topicview);
		// The request starts as soon as the popup is built, so the numbers may already be loaded
		// by the first show.
		getCallData();
	}

	private void getCallData() {
		// A request that has not reached a final state is cancelled first, so the older response
		// does not also add rows.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		// 请求连接
		HttpUtils http = new HttpUtils();
		// The community id is read fresh on every request and remembered for restartcall.
		community_id = new ApplicationSetting(mcontext).getString(
				"jiaofei_community_id", "11");

		String url = new URLWebApi(mcontext).postParam("/1.0/newPhone");
		RequestParams requesparams = new RequestParams();
		requesparams.addBodyParameter("phonename", category);
		requesparams.addBodyParameter("community_id", community_id);
		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, requesparams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// On failure the list is left as it was, so showAtLocation sees the
						// FAILURE state and retries.
						ToastUtils.HttpToast(exception.getExceptionCode(),
								mcontext, 0);
						dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A fresh empty list is set even when resultCode is not 1 or "list" is
							// absent, so the popup then counts as having no numbers. A
							// JSONException skips setPhoneDate, so no rows are added, and the list is
							// reset to "not loaded" so a later show retries.
							waterphonedatas = new ArrayList<WaterModel>();
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// resultCode sits inside the result object, while the number list is
							// read from the top level of the response.
							JSONObject opt_result = obj.getJSONObject("result");
							if (opt_result.getInt("resultCode") == 1) {
								JSONArray array = obj.optJSONArray("list");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										WaterModel model = new WaterModel();
										model.setDatas(array.getJSONObject(i));
										waterphonedatas.add(model);
									}
								}
							}
							setPhoneDate(waterphonedatas);
						} catch (JSONException e) {
							e.printStackTrace();
							waterphonedatas = null;
							dismiss();
						}
					}
				});
	}

	private void setPhoneDate(List<WaterModel> phones) {
		// Loading is over, so the spinner gives way to the row container.
		progressBar.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		if (phones != null) {
			// With no numbers, the title says the category is unavailable. If the popup is already
			// visible it closes with a toast; otherwise showAtLocation shows the same toast later.
			if (phones.size() == 0) {
				seller_name_tv.setText("暂无" + category);
				if (isShowing()) {
					ToastUtils.showShort(mcontext, "当前小区暂无此业务!");
					dismiss();
				}
			} else {
				seller_name_tv.setText(title);
			}
			// Rows are appended, not replaced; restartcall clears the container before it reloads.
			for (int i = 0; i < phones.size(); i++) {
				lin_phones.addView(createView(phones.get(i).getNumber()),
						params);
			}
		}
	}

	public void restartcall() {
		// Nothing happens while the stored community id matches the one last requested, so
		// repeated calls cost no request.
		if (!new ApplicationSetting(mcontext).getString(
				"jiaofei_community_id", "11").equals(community_id)) {
			progressBar.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			lin_phones.removeAllViews();
			// Resetting the list to null puts the popup back in the not-loaded state until the new
			// response arrives.
			waterphonedatas = null;
			getCallData();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// An empty list means the last load found no numbers, so only a toast appears and the
		// popup is not shown.
		if (waterphonedatas != null && waterphonedatas.size() == 0) {
			ToastUtils.showShort(mcontext, "当前小区暂无此业务!");
		} else {
			// A failed or unreadable load is retried each time the popup is asked to show.
			if (httphandler1 != null
					&& (httphandler1.getState() == HttpHandler.State.FAILURE
					|| (waterphonedatas == null
					&& httphandler1.getState() == HttpHandler.State.SUCCESS))) {
				getCallData();
			}
			// The activity window is dimmed to 30% opacity; the dismiss listener sets it back to
			// full.
			WindowManager.LayoutParams params = mcontext.getWindow()
					.getAttributes();
			params.alpha = 0.3f;
			mcontext.getWindow().setAttributes(params);
			super.showAtLocation(parent, gravity, x, y);
		}
	}

	private View createView(String phone) {
		TextView tv = new TextView(mcontext);
		tv.setText(phone);
		// The number itself is the tag, read back in onClick to build the dial URI.
		tv.setTag(phone);
		tv.setOnClickListener(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#40a4ff"));
		tv.setBackgroundResource(R.drawable.ios_callphone);
		return tv;
	}

	@Override
	public void onClick(View v) {
		String phone = (String) v.getTag();
		// Each of the four known category names sends its own analytics event carrying the number;
		// any other category logs nothing but still dials.
		if (category != null && category.trim().equals("送水电话")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", phone);
			MobclickAgent.onEvent(mcontext, "callWater", map);
		} else if (category != null && category.trim().equals("物业电话")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", phone);
			MobclickAgent.onEvent(mcontext, "callWuye", map);
		} else if (category != null && category.trim().equals("物业缴费咨询")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", phone);
			MobclickAgent.onEvent(mcontext, "callWuyefee", map);
		} else if (category != null && category.trim().equals("预约电话")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", phone);
			MobclickAgent.onEvent(mcontext, "callReservation", map);
		}
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		mcontext.startActivity(new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + phone)));
		this.dismiss();
	}
}
