/*
 * Runs a three-step phone registration, with layout1, layout2 and layout3 holding each step's
 * inputs and only the current step's layout made visible by these handlers. Step one validates the
 * phone number and posts an SMS request, step two puts the entered code and keeps the returned
 * token, and step three posts the hashed password, token and invite code to create the account.
 * The three AsyncTasks share one loading dialog and read fields such as mobile, token, passWord1
 * and yaoqingma, which the UI-thread methods set before starting them. The back key and the
 * title-left button both step back one layout, and a 60-second TimeCount drives the
 * huoquyanzhengma label.
 */
package com.melverel.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.ui.helper.WebApi;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonActivity {
	private TextView attention_webview;
	/**
	 * The text of paoqingma is trimmed into yaoqingma and sent as invite_code, and no check
	 * requires it to be filled.
	 */
	private EditText etPhone, etCaptche, etPassword1, etPassword2, paoqingma;

	/**
	 * Clicking huoquyanzhengma resends the SMS request. TimeCount relabels it and blocks clicks
	 * while the countdown runs.
	 */
	private Button btnGetSecuritycode, btnPostSecuritycode,
			btnCompleteRegister, huoquyanzhengma;
	private ImageButton btnOneClear, btnSecondClear, btnThirdClear1,
			btnThirdClear2, btnThirdClear3;
	/**
	 * The back handling works out the current step from which of these layouts is visible. It
	 * checks layout3 first, then layout2.
	 */
	private LinearLayout layout1, layout2, layout3;

	/**
	 * Each task shows this one loading dialog in onPreExecute and dismisses it in onPostExecute.
	 */
	private Dialog dialog;
	private WebApi webApi;
	/**
	 * The three task handles are kept so that a repeated request can cancel an unfinished one of
	 * the same kind, and so that finish() can cancel all three.
	 */
	private getCaptcheAsynTask asOne;
	private postCaptcheAsynTask asTwo;
	private registerAsynTask asThree;

	/**
	 * These fields are set on the UI thread just before a task starts and are read in
	 * doInBackground. The mobile value stored by getCaptche is reused by steps two and three.
	 */
	private String mobile, captcha, passWord1, passWord2, yaoqingma;
	private TimeCount time;
	/**
	 * This stays null until step two gets ok "1". registerAsynTask then sends it as the token
	 * parameter.
	 */
	private String token;// 第二步操作返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		set_Title("用户注册");
		initViews();
		initEvents();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Register");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Register");
		MobclickAgent.onPause(this);
	}

	private void initEvents() {
		btnGetSecuritycode.setOnClickListener(onclick);
		btnPostSecuritycode.setOnClickListener(onclick);
		btnCompleteRegister.setOnClickListener(onclick);
		btnOneClear.setOnClickListener(onclick);
		btnSecondClear.setOnClickListener(onclick);
		btnThirdClear1.setOnClickListener(onclick);
		btnThirdClear2.setOnClickListener(onclick);
		huoquyanzhengma.setOnClickListener(onclick);
		btnThirdClear3.setOnClickListener(onclick);
	}

	private void initViews() {
		webApi = new WebApi(RegisterActivity.this);
		attention_webview = (TextView) findViewById(R.id.attention_webview);
		// fwxy and ystk are not standard HTML tags, so their rendering is left to MyTagHandler.
		// LinkMovementMethod lets any clickable spans it adds respond to taps.
		attention_webview.setText(Html.fromHtml(
				"<font color='#adadad'>注册代表你同意</font>"
						+ "<fwxy>服务协议</fwxy>"
						+ "<font color='#adadad'>和</font>" + "<ystk>隐私条款</ystk>", null,
				new MyTagHandler(RegisterActivity.this)));
		attention_webview.setClickable(true);
		attention_webview.setMovementMethod(LinkMovementMethod.getInstance());
		btnGetSecuritycode = (Button) findViewById(R.id.btn_get_securitycode);
		btnPostSecuritycode = (Button) findViewById(R.id.btn_post_securitycode);
		btnCompleteRegister = (Button) findViewById(R.id.btn_complete_register);
		huoquyanzhengma = (Button) findViewById(R.id.huoquyanzhengma);

		layout1 = (LinearLayout) findViewById(R.id.ll_register_one);
		layout2 = (LinearLayout) findViewById(R.id.ll_register_second);
		layout3 = (LinearLayout) findViewById(R.id.ll_register_third);

		etPhone = (EditText) findViewById(R.id.et_phone);
		etCaptche = (EditText) findViewById(R.id.et_captcha);
		etPassword1 = (EditText) findViewById(R.id.et_password1);
		etPassword2 = (EditText) findViewById(R.id.et_password2);
		paoqingma = (EditText) findViewById(R.id.paoqingma);

		btnOneClear = (ImageButton) findViewById(R.id.btn_register_one_clear);
		dialog = Tool.createLoadingDialog(RegisterActivity.this);
		// 倒计时60秒
		time = new TimeCount(60000, 1000);
		// Each of the five watchers shows its field's clear button while the field has text and
		// hides it once the field becomes empty.
		etPhone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnOneClear.setVisibility(View.VISIBLE);
				if (etPhone.getText().toString().equals("")) {
					btnOneClear.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		btnSecondClear = (ImageButton) findViewById(R.id.btn_register_second_clear);
		etCaptche.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnSecondClear.setVisibility(View.VISIBLE);
				if (etCaptche.getText().toString().equals("")) {
					btnSecondClear.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		btnThirdClear1 = (ImageButton) findViewById(R.id.btn_register_third1_clear);
		etPassword1.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnThirdClear1.setVisibility(View.VISIBLE);
				if (etPassword1.getText().toString().equals("")) {
					btnThirdClear1.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		btnThirdClear2 = (ImageButton) findViewById(R.id.btn_register_third2_clear);
		etPassword2.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnThirdClear2.setVisibility(View.VISIBLE);
				if (etPassword2.getText().toString().equals("")) {
					btnThirdClear2.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		btnThirdClear3 = (ImageButton) findViewById(R.id.btn_register_third3_clear);
		paoqingma.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnThirdClear3.setVisibility(View.VISIBLE);
				if (paoqingma.getText().toString().equals("")) {
					btnThirdClear3.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		// AsyncTask.cancel(true) interrupts the running thread, and a cancelled task gets
		// onCancelled instead of onPostExecute. That keeps late results from touching this closed
		// screen.
		if (asOne != null && asOne.getStatus() != AsyncTask.Status.FINISHED)
			asOne.cancel(true);
		if (asTwo != null && asTwo.getStatus() != AsyncTask.Status.FINISHED)
			asTwo.cancel(true);
		if (asThree != null && asThree.getStatus() != AsyncTask.Status.FINISHED)
			asThree.cancel(true);
	}

	@Override
	public void onMyClick(View v) {
		// The title-left button behaves like the back key in onKeyDown: layout3 goes back to
		// layout2, layout2 goes back to layout1, and layout1 closes the screen.
		if (v == parentbtn_left) {
			if (layout3.getVisibility() == View.VISIBLE) {
				layout3.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			} else if (layout2.getVisibility() == View.VISIBLE) {
				layout2.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
				// A cancelled CountDownTimer never calls onFinish, so the label and clickability
				// are restored here by hand.
				time.cancel();
				huoquyanzhengma.setText("获取验证码");
				huoquyanzhengma.setClickable(true);
			} else {
				finish();
			}
		} else if (v == btnGetSecuritycode) {
			getCaptche();
		} else if (v == btnPostSecuritycode) {
			postCaptche();
		} else if (v == btnCompleteRegister) {
			register();
		} else if (v == btnOneClear) {
			etPhone.setText("");
		} else if (v == btnSecondClear) {
			etCaptche.setText("");
		} else if (v == btnThirdClear1) {
			etPassword1.setText("");
		} else if (v == btnThirdClear2) {
			etPassword2.setText("");
		} else if (v == btnThirdClear3) {
			paoqingma.setText("");
		} else if (v == huoquyanzhengma) {
			// The number is not revalidated here. The request reuses the mobile value stored by
			// the last getCaptche call.
			if (DeviceUtil.isNetworkAvailable(RegisterActivity.this)) {
				asOne = new getCaptcheAsynTask();
				asOne.execute();
			} else {
				AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
						"网络异常，请先检查网络");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout3.getVisibility() == View.VISIBLE) {
				layout3.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			} else if (layout2.getVisibility() == View.VISIBLE) {
				layout2.setVisibility(View.GONE);
				layout1.setVisibility(View.VISIBLE);
				time.cancel();
				huoquyanzhengma.setText("获取验证码");
				huoquyanzhengma.setClickable(true);
			} else {
				finish();
			}
			// Returning true consumes the back key, so the system does not close the activity
			// while it is only stepping back a layout.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 获取验证码
	 */
	@SuppressWarnings("deprecation")
	private void getCaptche() {
		mobile = etPhone.getText().toString().trim();

		// The checks run in order: blank, format via MatcherUtil.isMobileNO, then connectivity.
		// The first one that fails shows a dialog and sends nothing; for example "   " trims to ""
		// and gets the blank-number message.
		if (StringUtils.isBlank(mobile)) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"请输入手机号");
		} else if (!MatcherUtil.isMobileNO(mobile)) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"请输入正确的手机号");
		}

		else if (DeviceUtil.isNetworkAvailable(RegisterActivity.this)) {
			// An AsyncTask instance can run only once, so an unfinished earlier request is
			// cancelled and a fresh task is created.
			if (asOne != null && asOne.getStatus() != AsyncTask.Status.FINISHED)
				asOne.cancel(true);
			asOne = new getCaptcheAsynTask();
			asOne.execute();
		} else {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"网络异常，请先检查网络");
		}

	}

	/**
	 * 提交短信验证码
	 */
	@SuppressWarnings("deprecation")
	private void postCaptche() {

		captcha = etCaptche.getText().toString().trim();

		// Only blankness is checked for the code. Whether it is correct is decided by the server's
		// reply in postCaptcheAsynTask.
		if (StringUtils.isBlank(captcha)) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"请输入验证码");
		} else if (DeviceUtil.isNetworkAvailable(RegisterActivity.this)) {
			if (asTwo != null && asTwo.getStatus() != AsyncTask.Status.FINISHED)
				asTwo.cancel(true);
			asTwo = new postCaptcheAsynTask();
			asTwo.execute();
		} else {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"网络异常，请先检查网络");
		}

	}

	/**
	 * 注册
	 */
	@SuppressWarnings("deprecation")
	private void register() {

		passWord1 = etPassword1.getText().toString().trim();
		passWord2 = etPassword2.getText().toString().trim();
		yaoqingma = paoqingma.getText().toString().trim();

		// Both entries must be 6 to 20 characters after trimming, both ends included, and must
		// match. For example, "abc12" fails the length check at 5, and "abcdef" against "abcdeg"
		// passes both length checks but fails the match.
		if (StringUtils.isBlank(passWord1)) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示", "请输入密码");
		} else if (passWord1.length() < 6 || passWord1.length() > 20) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"密码长度必须为6~20个字符");
		} else if (StringUtils.isBlank(passWord2)) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示", "请确认密码");
		} else if (passWord2.length() < 6 || passWord2.length() > 20) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"确认密码长度必须为6~20个字符");
		} else if (!passWord1.equals(passWord2)) {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示", "两次密码不匹配");
		} else if (DeviceUtil.isNetworkAvailable(RegisterActivity.this)) {

			if (asThree != null && asThree.getStatus() != AsyncTask.Status.FINISHED)
				asThree.cancel(true);
			// passWord1 is replaced by its MD5 digest just before the task starts, so the request
			// carries the digest. passWord2 keeps the typed text and is what the result intent
			// returns.
			passWord1 = MatcherUtil.getMD5(passWord1);
			asThree = new registerAsynTask();
			asThree.execute();
		} else {
			AlertDialogUtil.showDialog(RegisterActivity.this, "温馨提示",
					"网络异常，请先检查网络");
		}

	}

	/*
	 *
	 * 用户输入手机号正确之后发送
	 */
	public class getCaptcheAsynTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog.show();

		}

		@Override
		protected String[] doInBackground(String... params) {

			// The SMS request is a POST to /1.0/sms with the number and type "0". The "" + mobile
			// concatenation turns a null mobile into the text "null".
			String method = "/1.0/sms";
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mobile", "" + mobile));
			param.add(new BasicNameValuePair("type", "0"));
			// Across the three tasks, result[0] is compared with status strings such as "200" and
			// result[1] is parsed as the JSON body.
			String[] result = webApi.post(method, param);
			LogUtil.e("TGA","验证码数据=" + result[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// A 200 reply counts as success only when its "ok" field equals "1". Then step two is
			// shown and the countdown starts, while any other ok value leaves step one showing
			// without a message.
			if (result[0].equals("200")) {
				try {
					JSONObject jsonObject = new JSONObject(result[1]);
					// ok defaults to "0". getString throws when the key is absent, and the catch
					// below turns that into a toast.
					String ok = "0";
					if (!(jsonObject.getString("ok") == null ||
							jsonObject.getString("ok") == "")) {
						ok = jsonObject.getString("ok");
					}

					if (ok.equals("1")) {
						Toast.makeText(getApplicationContext(),
								"验证码已经发送", Toast.LENGTH_SHORT).show();

						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
						time.start();
					}
				} catch (Exception e) {

					Toast.makeText(getApplicationContext(),
							e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			} else {
				dialog.dismiss();
				// For a non-200 reply, the body's "message" field is toasted when the body is
				// JSON. Otherwise the raw body text is shown.
				String message = result[1];
				try {
					JSONObject jsonObject = new JSONObject(result[1]);
					message = jsonObject.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), message.trim(),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/*
	 *
	 * 提交短信验证码
	 */
	public class postCaptcheAsynTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();

		}

		@Override
		protected String[] doInBackground(String... params) {
			String method = "/1.0/sms";
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mobile", "" + mobile));
			param.add(new BasicNameValuePair("code", "" + etCaptche.getText()));
			String[] result = null;
			// The PUT runs only when webApi.isAuth() is true; otherwise result stays null.
			if (webApi.isAuth()) {
				result = webApi.put(method, param);
			}
			if (result != null) {
				LogUtil.e("数据",result[1]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			try {
				// Replies are handled by status: 500 toasts the raw body, 400 toasts the JSON
				// message, and 200 with ok "1" moves to step three. A null result makes result[0]
				// throw, and the catch reports that and dismisses the dialog.
				if (result[0].equals("500")) {
					Toast.makeText(getApplicationContext(), result[1],
							Toast.LENGTH_SHORT).show();
				}else if (result[0].equals("400")) {
					JSONObject jsonObject = new JSONObject(result[1]);
					Toast.makeText(
							getApplicationContext(),
							jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();
				} else if (result[0].equals("200")) {
					JSONObject jsonObject = new JSONObject(result[1]);
					if (!(jsonObject.getString("ok") == null ||
							jsonObject.getString("ok") == "")) {
						if (jsonObject.getString("ok").equals("1")) {
							LogUtil.d("Register2","第二步提交验证码成功");
							layout2.setVisibility(View.GONE);
							layout3.setVisibility(View.VISIBLE);
							// The token returned here is what registerAsynTask sends back to prove
							// that step two passed.
							token = jsonObject.getString("token");
							// Step two is complete, so the countdown is stopped and
							// huoquyanzhengma is re-enabled with its original label.
							time.cancel();
							huoquyanzhengma.setText("获取验证码");
							huoquyanzhengma.setClickable(true);
						}
					}
				}

				dialog.dismiss();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		}
	}

	/*
	 *
	 * 注册
	 */
	public class registerAsynTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String[] doInBackground(String... params) {

			// Account creation posts the stored mobile, the MD5 digest now held in passWord1, the
			// token from step two, and invite_code, which may be an empty string.
			String method = "/1.0/customer";
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mobile", "" +
					mobile));
			param.add(new BasicNameValuePair("password", passWord1));
			param.add(new BasicNameValuePair("token", token));
			param.add(new BasicNameValuePair("invite_code", yaoqingma));
			String[] result = null;
			// As in step two, no request is made unless webApi.isAuth() is true, and a null result
			// is handled by the catch in onPostExecute.
			if (webApi.isAuth()) {
				result = webApi.post(method, param);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			try {
				if (result[0].equals("500")) {
					Toast.makeText(getApplicationContext(), result[1],
							Toast.LENGTH_SHORT).show();
				}else  if (result[0].equals("200")) {
					JSONObject jsonObject = new JSONObject(result[1]);
					ToastUtils.showShort(RegisterActivity.this, "注册成功");
					// On success, the inherited sharedPreferences are cleared with a synchronous
					// commit before the result is handed back.
					sharedPreferences.edit().clear().commit();
					Intent restultintent = new Intent();
					restultintent.putExtra("account", mobile);
					restultintent.putExtra("password", passWord2);
					// The caller receives result code 1 with the account number and the password
					// as typed, taken from passWord2, not the digest.
					setResult(1, restultintent);
					finish();
				} else if (result[0].equals("400")) {
					JSONObject jsonObject = new JSONObject(result[1]);
					Toast.makeText(
							getApplicationContext(),
							jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed after every outcome, including exceptions caught above.
			dialog.dismiss();
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			huoquyanzhengma.setText("获取验证码");
			huoquyanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clicks are disabled on every tick. The seconds shown come from integer division; for
			// example, 45300 ms remaining gives 45300/1000 = 45.
			huoquyanzhengma.setClickable(false);
			huoquyanzhengma.setText("已发送" + millisUntilFinished / 1000 + "秒");
		}
	}
}
