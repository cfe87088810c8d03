/*
 * Shows the signed-in user's profile from the inherited shared preferences, validates and posts
 * edits, replaces the portrait and signs the user out. onCreate builds views, wires clicks and
 * fills the form, and onMyClick then dispatches each click by comparing the clicked view. A
 * portrait change goes from the popup to the camera or gallery, then through onActivityResult for
 * compression, to crop, back to onActivityResult, and finally to uploadHeadIcon. The loading
 * dialog, the bitmap field and the preferences are shared by the network callbacks, and each
 * successful server reply is written back to the preferences before the form is refilled.
 */
package com.melverel.me;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.common.ForgotPwdActivity;
import com.melverel.components.CircularImage;
import com.melverel.components.NoEmojiEditText;
import com.melverel.config.MelverelApplication;
import com.melverel.main.MainActivity;
import com.melverel.me.model.UserModel;
import com.melverel.ui.entity.ErrorMessage;
import com.melverel.ui.entity.User;
import com.melverel.ui.helper.WebApi;
import com.melverel.util.Bimp;
import com.melverel.util.BitmapUtil;
import com.melverel.util.CommunityUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends CommonActivity {

	private Button btnRight = null;

	private Button btnClose = null;

	private EditText etName = null;
	private EditText etUsername = null;
	private NoEmojiEditText etNickname = null;
	private NoEmojiEditText etEmail = null;
	private NoEmojiEditText etInfo = null;
	private CircularImage imageUser = null;

	private RelativeLayout rlayoutImage = null;
	
	private LinearLayout lin_updata_passworld ;

	/**
	 * Filled by updateInfo from the trimmed fields just before updateInfoNetwork reads them as
	 * request parameters, so updateInfo must run first.
	 */
	private String name, userName, nickName, email, info;

	private static final String TAG = "MyInfoActivity";
	private WebApi webApi;
	private logoutAsynTask as = null;// 退出异步任务
	////////////加载框////////////
	private Dialog loadingDialog;
	
	/**
	 * Builds full request URLs from endpoint paths for the xUtils requests, while webApi does the
	 * blocking post used by the logout task.
	 */
	private URLWebApi webApis;

	/**
	 * Order matters: the views must exist before listeners are attached in initEvents and before
	 * userInfo writes cached values into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		set_Title("我的资料");
		initViews();
		initEvents();
		userInfo();
		
	}

	/**
	 * Paired with onPause so the analytics page timer for this screen starts and stops with
	 * visibility.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        MobclickAgent.onPageStart("MeInfo");
        MobclickAgent.onResume(this);
	}

	/**
	 * Each view shares the inherited onclick listener, and onMyClick tells the clicks apart by
	 * reference.
	 */
	private void initEvents() {
		btnRight.setOnClickListener(onclick);
		btnClose.setOnClickListener(onclick);
		rlayoutImage.setOnClickListener(onclick);
		lin_updata_passworld.setOnClickListener(onclick);

	}

	/**
	 * The database helper and loading dialog are created here because the upload and save
	 * callbacks use them later without null checks.
	 */
	private void initViews() {
		webApi = new WebApi(this);
		webApis = new URLWebApi(this);
		db = DbUtils.create(this);
		loadingDialog = Tool.createLoadingDialog(this);
		btnRight = (Button) findViewById(R.id.btn_right);// 保存按钮
		btnClose = (Button) findViewById(R.id.btn_close);// 关闭按钮
		btnRight.setVisibility(View.VISIBLE);// 显示
		btnRight.setText("保存");
		
		lin_updata_passworld = (LinearLayout) findViewById(R.id.lin_updata_passworld);
		imageUser = (CircularImage) findViewById(R.id.image_user);// 头像
		etName = (EditText) findViewById(R.id.et_name);
		etUsername = (EditText) findViewById(R.id.et_username);
		etNickname = (NoEmojiEditText) findViewById(R.id.et_nickname);
		etEmail = (NoEmojiEditText) findViewById(R.id.et_email);
		etInfo = (NoEmojiEditText) findViewById(R.id.et_info);
		rlayoutImage = (RelativeLayout) findViewById(R.id.rlayout_image);
	}

	// 权限判断
		public boolean isquanxian() {
			// A missing "type" key falls back to "-1", so the result is true only when a type of
			// "2", "3" or "4" is stored.
			String type = sharedPreferences.getString("type", "-1");
			return type.equals("2") || type.equals("3") || type.equals("4");
		}
	private void userInfo() {
		// For each field, a stored literal string "null" is shown as an empty field rather than as
		// the word; a missing key already yields "".
		etName.setText(sharedPreferences.getString("name", "").equals("null") ? ""
				: sharedPreferences.getString("name", ""));
		etUsername.setText(sharedPreferences.getString("username", "").equals("null") ? ""
				: sharedPreferences.getString("username", ""));
		etEmail.setEmojiText(sharedPreferences.getString("email", "").equals("null") ? ""
				: sharedPreferences.getString("email", ""));
		etNickname.setEmojiText(sharedPreferences.getString("nickname", "").equals("null") ? ""
				: sharedPreferences.getString("nickname", ""));
		if (sharedPreferences.getString("signature", "").equals("null")) {
			etInfo.setEmojiText("");
		} else {
			etInfo.setEmojiText(sharedPreferences.getString("signature", ""));
		}
		// Uses the placeholder drawable when the cached portrait URL is empty; onLoadingFailed
		// below sets the same drawable when the download fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.log_img)
				.build();
		ImageLoader.getInstance().displayImage(sharedPreferences.getString("portraitUrl", ""), imageUser, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imageUser.setImageResource(R.drawable.log_img);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	private void updateInfo() {

		// Checks run in order and only the first failing rule shows a toast, so nothing is sent
		// until every rule passes.
		name = etName.getText().toString().trim();
		userName = etUsername.getText().toString().trim();
		nickName = etNickname.getText().toString().trim();
		email = etEmail.getText().toString().trim();
		info = etInfo.getText().toString().trim();
		// Name must be 2 to 20 characters after trimming, so "A" is rejected here and "Li" passes
		// on to the character check.
		if (name.equals("") || name.length() < 2 || name.length() > 20) {
			ToastUtils.showShort(MyInfoActivity.this, getResources().getString(R.string.nameinfo));
		} else if (!CommunityUtil.IsName(name)) {
			ToastUtils.showShort(MyInfoActivity.this, "姓名只能包含中文和字母");
		} else if(nickName.length()>10){
			ToastUtils.showShort(MyInfoActivity.this, getResources().getString(R.string.nicknameinfo));
		}else if (!email.equals("") && !StringUtil.Email(email)) {
			ToastUtils.showShort(MyInfoActivity.this, "邮箱格式不正确");
		} else if (info.length() > 50) {
			ToastUtils.showShort(MyInfoActivity.this, getResources().getString(R.string.info));
		} else {
			// Sends only when a network is available, otherwise a dialog is shown and the edits
			// stay unsaved in the form.
			if (DeviceUtil.isNetworkAvailable(MyInfoActivity.this)) {
				updateInfoNetwork();
			} else {
				AlertDialogUtil.showDialog(MyInfoActivity.this, "温馨提示", "网络异常，请先检查网络");
			}
		}
	}

	private void updateInfoNetwork() {
		HttpUtils http = new HttpUtils();

		// Posts all five profile fields at once, so a field the user cleared is sent as an empty
		// string.
		String url=webApis.postParam("/1.0/customer/update");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", userName);
		params.addBodyParameter("name", name);
		params.addBodyParameter("nickname", nickName);
		params.addBodyParameter("email", email);
		params.addBodyParameter("signature", info);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e(TAG, responseInfo.result.toString());
				try {
					MobclickAgent.onEvent(mContext, "savePersonalInfo");
					// The reply is parsed into a UserModel, and its values, not the submitted
					// ones, become the cached profile.
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					UserModel userModel = new UserModel();
					userModel.setDatas(jsonObject);

					// 将登陆信息保存到本地缓存
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("id", userModel.getId());
					editor.putString("username", userModel.getUsername());
					editor.putString("name", userModel.getName());
					editor.putString("nickname", userModel.getNickname());
					editor.putString("signature", userModel.getSignature());
					editor.putString("email", userModel.getEmail());
					// Commit happens before userInfo so the refill reads the server's values; the
					// dialog dismissal follows the try block, so it runs even when parsing fails.
					editor.commit();
					userInfo();
					ToastUtils.showShort(MyInfoActivity.this, getResources().getString(R.string.myinfoSuccess));
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}

				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {

				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), MyInfoActivity.this,0);
			}
		});
	}

	/**
	 * Starts a new logout task each time; the task shows the loading dialog until the server
	 * answers.
	 */
	public void clearData() {
		as = new logoutAsynTask();
		as.execute();
	}

	/**
	 * doInBackground returns a two-element array whose first entry is the HTTP status as text and
	 * whose second is the response body, which onPostExecute branches on.
	 */
	public class logoutAsynTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			String method = "/1.0/customer/logout";
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// The logout post carries an empty parameter list; the session is identified however
			// webApi.post attaches it.
			String[] data = webApi.post(method, param);

			Log.e("数据", data[1]);
			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			try {
				// 失败
				if (result[0].equals("500")) {
					ToastUtils.showShort(getApplicationContext(), result[1]);

					// 成功
				} else if (result[0].equals("200")) {
					JSONObject jsonObject = new JSONObject(result[1]);
					// Local sign-out happens only when the body's "ok" equals "1"; a 200 reply
					// without it shows nothing and just closes the dialog.
					if (jsonObject.getString("ok") != null && jsonObject.getString("ok") != ""
							&& jsonObject.getString("ok").equals("1")) {
						LogUtil.d("Logout", "退出成功");
						Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();

						// Clears all cached preferences, push alias and analytics profile, then
						// returns to MainActivity; CLEAR_TOP with SINGLE_TOP reuses an existing
						// instance and drops the screens above it.
						sharedPreferences.edit().clear().commit();
						((MelverelApplication) getApplicationContext()).clearAliasAndTags(MyInfoActivity.this);
						MobclickAgent.onProfileSignOff();
						Intent intents = new Intent(MyInfoActivity.this, MainActivity.class);
						intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intents.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intents);
						finish();
					}
				} else if (result[0].equals("400")) {

					JSONObject jsonObject = new JSONObject(result[1]);
					ToastUtils.showShort(getApplicationContext(), jsonObject.getString("message"));

				} else {
					// A non-numeric status makes Integer.valueOf throw, which the catch below
					// turns into a toast of the exception message.
					ToastUtils.HttpToast(Integer.valueOf(result[0]), getApplicationContext(),0);
				}

			} catch (Exception e) {
				ToastUtils.showShort(getApplicationContext(), e.getMessage());

			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * Dispatches by identity against the four wired views; the change-password screen gets "from"
	 * set to 1.
	 */
	@Override
	public void onMyClick(View view) {
		super.onMyClick(view);
		if (view == btnRight) {
			updateInfo();
		} else if (view == btnClose) {
			clearData();
		} else if (view == rlayoutImage) {
			SelectPopWindow selectPopWindow = new SelectPopWindow(MyInfoActivity.this);
			selectPopWindow.showAtLocation(rlayoutImage, Gravity.BOTTOM, 0, 0);
		}else if(view == lin_updata_passworld){
			 Intent intent =new Intent(MyInfoActivity.this,ForgotPwdActivity.class);
			intent.putExtra("from", 1);
			 startActivity(intent);
		}
	}

	/**
	 * 选择图片窗口
	 */
	class SelectPopWindow extends PopupWindow implements View.OnClickListener {

		private Button btnCancel = null;
		private View view = null;
		private Button btnChange;
		private Button btnView;
		private Context mContext = null;

		/**
		 * Full-width popup anchored to the bottom of the screen; focusable and outside-touchable
		 * so a tap outside or back closes it, over a translucent dark background.
		 */
		public SelectPopWindow(Context context) {
			super(context);

			mContext = context;

			view = LayoutInflater.from(mContext).inflate(R.layout.select_popwindow, null);
			btnChange = (Button) view.findViewById(R.id.btn_popup_change_icon);
			btnView = (Button) view.findViewById(R.id.btn_popup_view_icon);
			btnCancel = (Button) view.findViewById(R.id.btn_popup_cancel);
			setContentView(view);

			// 设置弹出窗体的宽
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

			// 设置弹出窗体的高
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// 使其获取焦点
			this.setFocusable(true);

			// 点击窗口外部可关闭
			this.setOutsideTouchable(true);

			// 设置半透明背景
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);

			// 设置按钮监听
			btnChange.setOnClickListener(this);
			// 设置按钮监听
			btnView.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			// The camera writes to the app image path plus "pic.png", the same path
			// onActivityResult reads for PICK_FROM_CAMERA, so the two must stay identical.
			if (v == btnChange) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(MyInfoActivity.this) + "pic.png"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				try {
					intent.putExtra("return-data", true);
					// If no camera activity can handle the intent, the dialog is shown instead;
					// the popup is dismissed either way.
					startActivityForResult(intent, PICK_FROM_CAMERA);
				} catch (ActivityNotFoundException e) {
					AlertDialogUtil.showDialog(MyInfoActivity.this, "温馨提示", "该手机摄像头存在问题！");
				}

				dismiss();
			} else if (v == btnView) {
				// Gallery pick returns a content URI that onActivityResult resolves to a file
				// path.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_FROM_FILE);

				dismiss();
			} else if (v == btnCancel) {

				dismiss();
			}
		}

	}

	/**
	 * Sends the cropped image as the multipart "file" field; on success the portrait URL goes into
	 * the view, the preferences and the cached User row.
	 */
	private void uploadHeadIcon(File file) {
		LogUtil.e("file", "" + file);
		// 设置为不超时
		HttpUtils http = new HttpUtils(0);
		http.configTimeout(0);

		String url=webApis.postParam("/1.0/customer/portrait");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				new ErrorMessage();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					LogUtil.e("图片返回值", jsonObject.toString());
					if (jsonObject.getString("ok") != null && jsonObject.getString("ok") != ""
							&& jsonObject.getString("ok").equals("1")) {
						// 更新头像地址
						if (jsonObject.getString("url") != null && !jsonObject.getString("url").equals("")) {
							ImageLoader.getInstance().displayImage(jsonObject.getString("url"), imageUser);
							// 将图像地址保存到本地缓存
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("portraitUrl", jsonObject.getString("url"));
							editor.commit();

							try {
								// Looks up the cached User whose userId equals the stored "id"; if
								// none exists nothing is updated, and database errors are only
								// logged.
								User user = db.findFirst(Selector.from(User.class).where("userId", "=",
										sharedPreferences.getString("id", "")));
								if (user != null) {
									user.setPicUrl(jsonObject.getString("url"));
									db.update(user);
									
								}

							} catch (DbException e) {
								LogUtil.e(TAG, e.getMessage());
							}

						}

						imageUser.setImageBitmap(bitmap);
						Toast.makeText(getApplicationContext(), "更新头像成功", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {

				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the bitmap is recycled before the error toast, so it cannot be drawn
				// after this point.
				if (bitmap != null) {
					bitmap.recycle();
				}
				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), MyInfoActivity.this,0);
			}
		});
	}

	/**
	 * Request codes for startActivityForResult; the crop code sends its result to the upload
	 * branch of onActivityResult.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int PHOTO_REQUEST_CUT = 23;
	/**
	 * Holds the most recent decoded or cropped image and is shared between onActivityResult and
	 * the upload callbacks.
	 */
	private Bitmap bitmap;

	private DbUtils db;

	/**
	 * 计算图片的缩放值
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int upperBound;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}

		// When the side bound is smaller than the pixel bound, the pixel bound wins so the budget
		// is still met.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results skip all handling but still reach super.onActivityResult at the end.
		if (resultCode == RESULT_OK) {
			String picpath = "";

			LogUtil.e("照片", "" + requestCode);
			if (requestCode == PICK_FROM_CAMERA) {
				String s = FileUtils.getAppImageFilePath(this) + "pic.png";
				picpath = s;
			} else if (requestCode == PICK_FROM_FILE) {
				
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the gallery URI to a file path through the MediaStore DATA column; if
				// the query returns no cursor, the URI's own path is used instead.
				Cursor actualimagecursor = getContentResolver().query(data.getData(), proj, null, null, null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					picpath = img_path;
					actualimagecursor.close();
					
				} else {
					picpath = data.getData().getPath();
				}
				
			} else if (requestCode == PHOTO_REQUEST_CUT && data != null) {
				
				String s = FileUtils.getAppImageFilePath(this) + "pic.png";
				// The crop activity returns the bitmap in the "data" extra because crop asked for
				// return-data; it is saved under a timestamp name and uploaded, and the return
				// skips the compression step.
				bitmap = data.getParcelableExtra("data");

				String imgPathString = BitmapUtil.saveBitmapFile(bitmap, this, String.valueOf(System.currentTimeMillis()));
				uploadHeadIcon(new File(imgPathString));
				return;
			}
			
			if (!picpath.equals("")) {
				

				// An empty result from checkcache means no compressed copy exists yet, so the
				// image is downscaled, rotated upright and saved; otherwise the cached file is
				// decoded.
				String compresspath = Bimp.checkcache(picpath, this);
				
				if ("".equals(compresspath)) {

					bitmap = Bimp.getSmallBitmap(picpath);

					bitmap = BitmapUtil.reviewPicRotate(bitmap, picpath);

					// Gallery images are saved through the caching variant and camera shots
					// through the no-cache one, each with a timestamp name.
					if (requestCode == PICK_FROM_FILE) {
						compresspath = BitmapUtil.saveBitmapFile(bitmap, this, "myinformation", String.valueOf(System.currentTimeMillis()), 1, picpath);
					} else if (requestCode == PICK_FROM_CAMERA) {
						compresspath = BitmapUtil.saveBitmapFileNoCache(bitmap, this, "myinformation", String.valueOf(System.currentTimeMillis()), picpath);
					}
				} else {
					bitmap = BitmapFactory.decodeFile(compresspath);
				}

				// Only a successfully written compressed file is sent to crop, whose result comes
				// back as PHOTO_REQUEST_CUT.
				if (!compresspath.equals("")) {

					Uri uri1 = Uri.fromFile(new File(compresspath));
					crop(uri1);

				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square 1:1 JPEG of 134x134 pixels, returned inline in
	 * the result intent rather than as a file.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP", null);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 134);
		intent.putExtra("outputY", 134);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * Ends the analytics page and session started in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

        MobclickAgent.onPageEnd("MeInfo");
        MobclickAgent.onPause(this);

	}
}
