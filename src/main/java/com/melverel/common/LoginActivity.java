/*
 * Signs a user in: the password is hashed unless it was refilled already hashed from the local
 * User table, then posted with the username to the login API on a background AsyncTask. On success
 * the profile and first bound room go into shared preferences, a User row is inserted or updated
 * and may remember the hashed password, push alias and tags are registered and the page closes. A
 * username TextWatcher matches typed text against User rows loaded in onResume to show the stored
 * avatar and refill a remembered password. Registration returns through onActivityResult and logs
 * in at once.
 */
package com.melverel.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.components.CircularImage;
import com.melverel.config.MelverelApplication;
import com.melverel.me.model.RoomModel;
import com.melverel.me.model.UserModel;
import com.melverel.ui.entity.User;
import com.melverel.ui.helper.UserPreferences;
import com.melverel.ui.helper.WebApi;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.CommunityUtil;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面功能：用户登陆
 * 
 */
public class LoginActivity extends CommonActivity {

	private EditText etUserName, etPassWord;// 用户名，密码
	private Button btnLogin, btnRegister, btnForgotPwd;// 登录,注册控件
	/**
	 * Values sent by loginAsynTask; passWord holds the hashed form by the time the task runs.
	 */
	private String userName = "", passWord = "";// 用户名,密码
	private loginAsynTask as;
	private WebApi webApi;// WEB接口
	private Dialog loadingDialog;// 加载圈
	private CheckBox chkbox;
	private CircularImage imgHead;
	private DbUtils db;
	/**
	 * Snapshot of local User rows, reloaded on every onResume and searched by the username
	 * watcher.
	 */
	private List<User> listUser = new ArrayList<User>();
	/**
	 * True only while the password field holds a stored hash, so login must not hash it a second
	 * time.
	 */
	private boolean isMD5 = false;

	private Toast mtoast;

	/**
	 * Reuses one Toast so quick repeated messages replace each other instead of queueing.
	 */
	private void showText(String text) {
		if (mtoast == null) {
			mtoast = Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT);
		} else {
			mtoast.setText(text);
		}
		mtoast.show();
	}

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initEvents();
	}

	private void initEvents() {
		btnLogin.setOnClickListener(onclick);
		btnRegister.setOnClickListener(onclick);
		btnForgotPwd.setOnClickListener(onclick);
	}

	private void initViews() {
		// 加载进度条
		loadingDialog = Tool.createLoadingDialog(this);
		// 初始化WEBAPI
		webApi = new WebApi(this);
		// 初始化DB
		db = DbUtils.create(this);

		etUserName = (EditText) findViewById(R.id.et_login_name);
		etPassWord = (EditText) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnForgotPwd = (Button) findViewById(R.id.btn_Forgot_Pwd);
		btnForgotPwd.setText(Html.fromHtml("<u>忘记密码？</u>"));
		chkbox = (CheckBox) findViewById(R.id.chkbox);
		imgHead = (CircularImage) findViewById(R.id.imgHead);

		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入的用户名与本地保存的用户匹配时，显示头像并填入记住的密码
				String textString = etUserName.getText().toString().trim();
				// Any edit to the username clears the password, the hash flag and the remember
				// box, so a refilled password never stays under a different name.
				etPassWord.setText("");
				isMD5 = false;
				chkbox.setChecked(false);
				// count is the number of characters just inserted; a pure deletion gives 0 and
				// resets the avatar to the default image.
				if (count > 0) {
					if (listUser != null) {
						if (listUser.size() > 0) {
							for (int i = 0; i < listUser.size(); i++) {
								// Compares the trimmed text with each stored username, which login
								// saves as the mobile number; the first match decides, and each
								// branch below then returns.
								if (listUser.get(i).getUsername().equals(textString)) {
									// The stored avatar is loaded only for users marked as
									// remembered who have a picture URL; others get the default
									// image.
									if (!listUser.get(i).getPicUrl().equals("") && listUser.get(i).getChkbox().equals("1")) {
										DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.log_img).build();
										ImageLoader.getInstance().displayImage(listUser.get(i).getPicUrl(), imgHead, options, new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												imgHead.setImageResource(R.drawable.log_img);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

											}

											@Override
											public void onLoadingCancelled(String imageUri, View view) {

											}
										});
									} else {
										imgHead.setImageDrawable(getResources().getDrawable(R.drawable.log_img));
									}
									if (listUser.get(i).getChkbox() != null && listUser.get(i).getChkbox().equals("1")) {
										chkbox.setChecked(true);
										if (!listUser.get(i).getPassWord().equals("")) {
											// Setting the text fires the password watcher, which
											// clears isMD5, so the flag must be set after this
											// line. Example: stored user abc with remember flag 1
											// and hash H; typing the final c fills H here, isMD5
											// ends true, and login sends H unchanged.
											etPassWord.setText(listUser.get(i).getPassWord());
											isMD5 = true;
										} else {
											return;
										}
									} else {
										return;
									}

									return;
								}
							}
						} else {
							// With an empty list, or with no matching username, the avatar is left
							// as it was.
							return;
						}
					} else {
						imgHead.setImageDrawable(getResources().getDrawable(R.drawable.log_img));
					}
				} else {
					imgHead.setImageDrawable(getResources().getDrawable(R.drawable.log_img));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		etPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the password, the refill included, marks it as plain text that
				// login must hash.
				isMD5 = false;

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 查询本地存在的用户信息
		try {
			// Reloaded here so users saved by an earlier login are matched; on a DbException the
			// previous list stays.
			listUser = db.findAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Prefilling after the list is loaded lets the username watcher find the remembered user
		// and refill the password at once.
		etUserName.setText(sharedPreferencesone.getString("account", ""));

		MobclickAgent.onPageStart("LoginPage");
		MobclickAgent.onResume(this);
	}

	private void cleanPassword() {
		if (listUser != null) {
			for (User user : listUser) {
				// Clears the remember flag and stored password from every loaded user that has
				// either, so the account saved next is the one marked as remembered.
				if (user.getChkbox().equals("1") || !user.getPassWord().equals("")) {
					user.setChkbox("0");
					user.setPassWord("");
					try {
						db.update(user);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onMyClick(View v) {
		if (v == btnLogin) {
			login();
		} else if (v == btnForgotPwd) {
			Intent intent = new Intent(this, ForgotPwdActivity.class);
			intent.putExtra("from", 0);
			startActivity(intent);
		} else if (v == btnRegister) {
			Intent intent = new Intent(this, RegisterActivity.class);
			// Request code 1 is matched in onActivityResult to log in with the newly registered
			// account.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both request and result codes must be 1; the account and plain password come back as
		// extras and are hashed here, since login() is bypassed.
		if (requestCode == 1 && resultCode == 1) {
			LogUtil.e("HUIDIAO1", "SUCCED");
			userName = data.getStringExtra("account");
			passWord = data.getStringExtra("password");
			passWord = MatcherUtil.getMD5(passWord);
			LogUtil.e("userName", "userName=" + userName);

			if (DeviceUtil.isNetworkAvailable(this)) {
				as = new loginAsynTask();
				as.execute();
			} else {
				showText( "网络异常，请先检查网络");
				
			}
			

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 用户登陆方法
	 */
	private void login() {
		userName = etUserName.getText().toString();
		passWord = etPassWord.getText().toString();
		// An empty password is left unhashed so the emptiness check below still rejects it; a
		// refilled hash is not hashed again.
		if (!isMD5 && !StringUtil.isEmpty(passWord)) {
			passWord = MatcherUtil.getMD5(passWord);
		}

		if (StringUtil.isEmpty(userName)) {
			showText( "请填写手机号码/用户名");
		} else if (StringUtil.isEmpty(passWord)) {
			showText( "请填写密码");
		} else {

			if (DeviceUtil.isNetworkAvailable(this)) {
				as = new loginAsynTask();
				as.execute();
			} else {
				showText( "网络异常，请先检查网络");
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginPage");
		MobclickAgent.onPause(this);
	}

	public class loginAsynTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request; dismissed at the end of onPostExecute
			// whatever the outcome.
			loadingDialog.show();
		}

		@Override
		protected String[] doInBackground(String... params) {
			LogUtil.e("HUIDIAO2", "SUCCED");
			// 请求的API
			String method = "/1.0/customer/login";
			// 组装的参数
			List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
			params1.add(new BasicNameValuePair("username", userName));
			params1.add(new BasicNameValuePair("password", passWord));
			// Also sends the key loaded by UserPreferences; onPostExecute reads the returned array
			// as status code then body.
			params1.add(new BasicNameValuePair("key", new UserPreferences(LoginActivity.this).loadKey()));
			return webApi.post(method, params1);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			JSONObject jsonObject;
			try {
				// Any exception in these branches, from JSON parsing, the database or a
				// non-numeric code, ends in the network error toast.
				if (result[0].equals("500")) {
					ToastUtils.showShort(getApplicationContext(), "服务器错误");
				} else if (result[0].equals("200")) {
					jsonObject = new JSONObject(result[1]);
					UserModel item = new UserModel();
					item.setDatas(jsonObject);
					StringBuilder sb = new StringBuilder();
					sb.append(item.getAddress_province()).append(item.getAddress_city()).append(item.getAddress_county()).append(item.getAddress_detail());
					
					// The mobile number is kept in the second preferences file, which onResume
					// reads to prefill the username field.
					sharedPreferencesone.edit().putString("account", item.getMobile()).commit();//保存用作默认     
					
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// 账号登录信息
					editor.putString("id", item.getId());
					editor.putString("username", item.getUsername());
					editor.putString("mobile", item.getMobile());
					editor.putString("ok", item.getOk());
					// 个人信息
					editor.putString("nickname", item.getNickname());
					editor.putString("name", item.getName());
					editor.putString("is_show_in_neighbor", item.getIs_show_in_neighbor());
					editor.putString("portraitUrl", item.getPortraitUrl());
					// 默认邮寄地址信息
					editor.putString("defaultaddressid", item.getDefault_order_address_id());
					editor.putString("defaultreceiver", item.getReceiver());
					editor.putString("defaultphone", item.getReceiver_mobile());
					// 通用信息
					editor.putString("signature", item.getSignature());
					editor.putString("defaultaddress", sb.toString());
					editor.putString("isLogin", "1");
					editor.putString("email", item.getEmail());
					editor.putString("type", item.getType());
					// 小区和楼栋信息
					editor.putString("roomInfo", "{\"roomInfo\":" + CommunityUtil.getString(item.getRoom_info()) + "}");
					// The room info text is wrapped as the roomInfo member of a JSON object,
					// stored in that form and parsed back; only the first room fills the community
					// and building keys, which stay unchanged if the value isn't a non-empty
					// array.
					JSONArray jArray = new JSONObject("{\"roomInfo\":" + CommunityUtil.getString(item.getRoom_info()) + "}").optJSONArray("roomInfo");
					if (jArray != null && jArray.length() > 0) {
						RoomModel roomInfo = new RoomModel();
						roomInfo.setDatas(jArray.getJSONObject(0));
						editor.putString("community_name", roomInfo.getCommunity_name());
						editor.putString("community_id", roomInfo.getCommunity_id());
						editor.putString("room_id", roomInfo.getRoom_id());
						editor.putString("room", roomInfo.getRoom_no());
						editor.putString("build_id", roomInfo.getBuild_id());
						editor.putString("build_name", roomInfo.getBuild_name());
						editor.putString("newtype", roomInfo.getType());
					}
					if (chkbox.isChecked()) {
						editor.putString("chkbox", "1");
					} else {
						editor.putString("chkbox", "0");
					}
					editor.commit();

					// DB保存
					User local = db.findFirst(Selector.from(User.class).where("userId", "=", item.getId()));

					// An existing row with the same user id is updated; otherwise a new row is
					// created.
					if (local == null) {
						User user = new User();
						user.setUserId(item.getId());
						user.setPicUrl(item.getPortraitUrl());
						user.setUsername(item.getMobile());
						if (chkbox.isChecked()) {
							// Other users' remembered passwords are cleared first; the stored
							// value is the hash that the username watcher later refills.
							cleanPassword();
							user.setChkbox("1");
							user.setPassWord(passWord);
						} else {
							user.setChkbox("0");
							user.setPassWord("");
						}
						// A DbException from save has no inner catch and ends in the outer
						// handler's network toast.
						db.save(user);
					} else {
						try {
							local.setPicUrl(item.getPortraitUrl());
							local.setUsername(item.getMobile());
							if (chkbox.isChecked()) {
								cleanPassword();
								local.setChkbox("1");
								local.setPassWord(passWord);
							} else {
								local.setChkbox("0");
								local.setPassWord("");
							}
							db.update(local);
						} catch (DbException e) {
							LogUtil.e("TGA", e.getMessage());
						}
					}

					ToastUtils.showShort(getApplicationContext(), "登录成功");
					ApplicationSetting settings = new ApplicationSetting(mContext);
					LogUtil.e("getCommunityId", settings.getCommunityId() + "内容");
					((MelverelApplication) getApplicationContext()).setAliasAndTagsNew(settings.loadUser_id(), settings.getCommunityId(), settings.loadUser_type());
					// Tells Umeng analytics that this user id has signed in.
					MobclickAgent.onProfileSignIn(item.getId());
					// The page closes before the dialog is dismissed below; the dismiss still
					// runs.
					finish();

				} else if (result[0].equals("1314")) {
					// Status 1314 shows the body itself as the message.
					ToastUtils.showShort(getApplicationContext(), result[1]);
				} else {
					// For other codes the body's message field is shown if present, otherwise
					// ToastUtils maps the numeric code to a text.
					jsonObject = new JSONObject(result[1]);
					String jsonstr = jsonObject.optString("message");
					if (StringUtil.isEmpty(jsonstr)) {
						ToastUtils.HttpToast(Integer.parseInt(result[0]), getApplicationContext(), 0);
					} else {
						ToastUtils.showShort(getApplicationContext(), jsonstr);
					}

				}
			} catch (Exception e) {
				ToastUtils.showShort(LoginActivity.this, "网络异常，请检查网络");
			}

			loadingDialog.dismiss();

		}
	}

}
