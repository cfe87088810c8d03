/*
 * Resets the account password in two server steps: first an SMS code is requested, then the code
 * is checked and the new password is set. onMyClick validates the fields and starts CaptchaTask or
 * ResetTask. Each task shows the shared loading dialog, calls WebApi in the background, then on
 * the main thread either reports success or calls showError. The new password is hashed into
 * passWord before ResetTask starts. After a code is sent, TimeCount locks the code button for 60
 * seconds.
 */
package com.melverel.common;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.ui.helper.WebApi;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 找回密码 ("from" 0, from the login screen) or 修改密码 ("from" 1, from the profile): an SMS code
 * for the mobile number, then a new password, as RegisterActivity does for a new account.
 */
public class ForgotPwdActivity extends CommonActivity {
	private EditText etPhone, etCaptcha, etPassword1, etPassword2;
	private Button btnGetCaptcha, btnSubmit;
	private Dialog dialog;
	private WebApi webApi;
	private TimeCount time;
	/**
	 * MD5 of the new password. It is set in onMyClick just before ResetTask runs and read on the
	 * task's background thread.
	 */
	private String passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		// A "from" of 1 means a signed-in user changing the password; any other value, or no
		// extra, gives the forgot-password title.
		set_Title(getIntent().getIntExtra("from", 0) == 1 ? "修改密码" : "找回密码");
		webApi = new WebApi(this);
		dialog = Tool.createLoadingDialog(this);
		// 60 seconds in 1 second ticks. The same timer is restarted each time a code is sent.
		time = new TimeCount(60000, 1000);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCaptcha = (EditText) findViewById(R.id.et_captcha);
		etPassword1 = (EditText) findViewById(R.id.et_password1);
		etPassword2 = (EditText) findViewById(R.id.et_password2);
		btnGetCaptcha = (Button) findViewById(R.id.huoquyanzhengma);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnGetCaptcha.setOnClickListener(onclick);
		btnSubmit.setOnClickListener(onclick);
		if (getIntent().getIntExtra("from", 0) == 1) {
			// For a signed-in user the number is filled in from the stored "mobile" preference, or
			// left empty if there is none.
			etPhone.setText(sharedPreferences.getString("mobile", ""));
		}
	}

	@Override
	public void onMyClick(View v) {
		if (v == parentbtn_left) {
			finish();
		} else if (v == btnGetCaptcha) {
			String mobile = etPhone.getText().toString().trim();
			if (StringUtils.isBlank(mobile)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "请输入手机号");
			} else if (!MatcherUtil.isMobileNO(mobile)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "请输入正确的手机号");
			} else if (DeviceUtil.isNetworkAvailable(this)) {
				new CaptchaTask().execute(mobile);
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
			}
		} else if (v == btnSubmit) {
			String mobile = etPhone.getText().toString().trim();
			String captcha = etCaptcha.getText().toString().trim();
			String p1 = etPassword1.getText().toString().trim();
			String p2 = etPassword2.getText().toString().trim();
			// The number is checked again on submit because it can be edited after the code was
			// sent.
			if (StringUtils.isBlank(mobile) || !MatcherUtil.isMobileNO(mobile)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "请输入正确的手机号");
			} else if (StringUtils.isBlank(captcha)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "请输入验证码");
			} else if (p1.length() < 6 || p1.length() > 20) {
				AlertDialogUtil.showDialog(this, "温馨提示", "密码长度必须为6~20个字符");
			} else if (!p1.equals(p2)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "两次密码不匹配");
			} else if (DeviceUtil.isNetworkAvailable(this)) {
				// The password is hashed once here and kept in passWord; only mobile and code go
				// to the task as parameters.
				passWord = MatcherUtil.getMD5(p1);
				new ResetTask().execute(mobile, captcha);
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
			}
		}
	}

	/** Shows the server's "message" for a refused request. */
	private void showError(String[] result) {
		// A null result means no response, so the message starts as the generic network text;
		// otherwise it starts as the raw body.
		String message = result == null ? getString(R.string.webApi_text_2) : result[1];
		try {
			// With a null result this line throws and is caught, which keeps the generic text. A
			// body that is not JSON, or has no "message", keeps the raw text.
			message = new JSONObject(result[1]).getString("message");
		} catch (Exception e) {
			// not JSON: the text itself
		}
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/** 获取验证码: type 1 asks a code for an existing account. */
	private class CaptchaTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String[] doInBackground(String... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mobile", params[0]));
			param.add(new BasicNameValuePair("type", "1"));
			// The result is read below as the status code text followed by the body, and as null
			// when there was no response.
			return webApi.post("/1.0/sms", param);
		}

		@Override
		protected void onPostExecute(String[] result) {
			dialog.dismiss();
			// Status is compared as the text "200"; any other code, or a null result, goes to
			// showError.
			if (result != null && result[0].equals("200")) {
				Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				// The countdown starts only after the server accepts, so a failed send leaves the
				// button usable.
				time.start();
			} else {
				showError(result);
			}
		}
	}

	/** The code gives a token, and the token lets the new password be set. */
	private class ResetTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Without auth the task returns null, and onPostExecute shows that as the generic
			// error.
			if (!webApi.isAuth()) {
				return null;
			}
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mobile", params[0]));
			param.add(new BasicNameValuePair("code", params[1]));
			// Step one sends a PUT with the code to the same sms path to verify it; on success the
			// body carries the token that step two needs.
			String[] result = webApi.put("/1.0/sms", param);
			// When the code is refused, the server's own result is returned, so its message is
			// shown to the user.
			if (result == null || !result[0].equals("200")) {
				return result;
			}
			try {
				param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("mobile", params[0]));
				param.add(new BasicNameValuePair("password", passWord));
				// A body with no "token" string throws into the catch below, which reports it as
				// status "500" with the exception text.
				param.add(new BasicNameValuePair("token", new JSONObject(result[1]).getString("token")));
				return webApi.put("/1.0/customer/resetPassword", param);
			} catch (Exception e) {
				return new String[] { "500", e.getLocalizedMessage() };
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			dialog.dismiss();
			if (result != null && result[0].equals("200")) {
				ToastUtils.showShort(ForgotPwdActivity.this, "密码修改成功");
				finish();
			} else {
				showError(result);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from touching the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	private class TimeCount extends CountDownTimer {
		TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetCaptcha.setText("获取验证码");
			// Ticks make the button unclickable and this makes it clickable again, so it can be
			// pressed only after the full minute.
			btnGetCaptcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCaptcha.setClickable(false);
			// Example: with 42,300 ms left, integer division gives 42, so the button reads 已发送42秒.
			btnGetCaptcha.setText("已发送" + millisUntilFinished / 1000 + "秒");
		}
	}
}
