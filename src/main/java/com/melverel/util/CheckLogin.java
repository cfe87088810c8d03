/*
 * Asks the server whether the saved login key is still valid and acts on the answer. checkloginkey
 * posts the key from UserPreferences and shows a loading dialog until the response arrives. Code
 * "0" reports true and starts the given intent. Codes "1" and "2" delete the stored User row,
 * clear the "melverel" preferences, clear push alias and tags, sign off analytics, show an alert
 * leading to login and report false. Other codes and network or JSON failures show a toast and
 * make no callback.
 */
package com.melverel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melverel.common.LoginActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.config.MelverelApplication;
import com.melverel.ui.entity.User;
import com.melverel.ui.helper.UserPreferences;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLogin {
	private UserPreferences userpreferences;
	private URLWebApi urlwebapi;
	private Dialog dialog;
	private Context mcontext;
	private DbUtils db;
	
	public CheckLogin(Context mcontext) {
		this.mcontext=mcontext;
		userpreferences=new UserPreferences(mcontext);
		urlwebapi=new URLWebApi(mcontext);
		// The loading dialog is created eagerly; getDialog recreates it only after
		// setDialog(null), while checkloginkey always uses the field as it stands.
		dialog=Tool.createLoadingDialog(mcontext);
		db=DbUtils.create(mcontext);
		
	}

	public Dialog getDialog() {
		if (dialog==null) {
			dialog=Tool.createLoadingDialog(mcontext);
		}
		return dialog;
	}
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	public void checkloginkey(final Intent intent,final CheckedCallBack callback) {
		HttpUtils  http=new HttpUtils();
		RequestParams params=new RequestParams();
		// When no key was ever saved, UserPreferences supplies "0" here.
		params.addBodyParameter("key", userpreferences.loadKey());
		
		String url=urlwebapi.postParam("/1.0/customer/checkloginkey");
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), mcontext, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(arg0.result);
					String resultCode=obj.optJSONObject("result").optString("resultCode");
					if (resultCode.equals("0")) {
						if (callback!=null) {
							callback.onCallBack(true);
						}
						if (intent!=null) {
							mcontext.startActivity(intent);
						}
					} else if(resultCode.equals("1")||resultCode.equals("2")){
						// This is the same file as ApplicationSetting's plain methods, so clearing
						// it wipes login, user and room data but leaves the selected community in
						// "melverelOne".
						SharedPreferences sharedPreferences = mcontext.getSharedPreferences("melverel", Context.MODE_PRIVATE);
						try {
							// The user id is read before the clear on the next steps, because
							// after the clear "id" would read as "" and the row could not be
							// found.
							User user = db.findFirst(Selector.from(User.class).where("userId", "=", sharedPreferences.getString("id","")));
							if (user != null) {
								db.delete(user);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						sharedPreferences.edit().clear().commit();
						((MelverelApplication) mcontext.getApplicationContext()).clearAliasAndTags(mcontext);
						MobclickAgent.onProfileSignOff();
						CustomAlertView.showAlertView(mcontext, "提示", "当前账号在另一个设备上已登录或该账号已被禁用，请尝试重新登录.", "确定", new CustomAlertView.OnAlertViewClickListener() {
				
							@Override
							public void OnAlertViewClick() {
								Intent intents=new Intent(mcontext,LoginActivity.class);
								mcontext.startActivity(intents);
							}
						}, null, null, true);
						// Called right after the alert is shown, not after the user taps it, so
						// the caller learns of the logout immediately.
						if (callback!=null) {
							callback.onCallBack(false);
						}
					} else {
						// Any other result code shows the server's resultMessage as a short toast
						// and skips the callback; optString yields an empty string when the
						// message is absent.
						if (obj.optJSONObject("result").optString("resultMessage")!=null) {
							ToastUtils.showShort(mcontext, obj.optJSONObject("result").optString("resultMessage"));
						}
					}
					
				} catch (JSONException e) {
					// A body that is not valid JSON is reported to the user as a network problem,
					// and no callback is made.
					e.printStackTrace();
					ToastUtils.showShort(mcontext, "网络异常，请检查网络");
				}

			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	/**
	 * Receives true when the key is still valid and false when the session was ended and local
	 * login data cleared.
	 */
	public interface CheckedCallBack{
		void onCallBack(boolean bo);
	}
}
