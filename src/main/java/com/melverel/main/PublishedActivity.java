/*
 * Lets the user write a community topic from text, photos and voice input, pick a category, and
 * post it to the server as a multipart request. onCreate builds the views and fills the category
 * spinner, either from a JSON list cached in ApplicationSetting or by fetching it. It then seeds
 * the photo grid, adding a photo passed in when the screen opens right after a picture was taken.
 * mSelectPath is the shared list of image paths: onActivityResult changes it, the grid adapter
 * shows it and uploadCommentContent reads it. category_id follows the spinner choice, and isruning
 * blocks a second post while one is in flight.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.library_voicerecognition.VoiceRecognitionUtils;
import com.melverel.R;
import com.melverel.adapter.PainImageAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.CommunityTopicType;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.Bimp;
import com.melverel.util.BitmapUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedActivity extends CommonActivity {
	private Button btnRight;
	private EditText etPublicContent;
	private Spinner topic_category_tv;

	private GridView gvPublishpic;
	/**
	 * Image paths shown in the grid and uploaded on publish; entries equal to "delete" are skipped
	 * by the upload loop.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private PainImageAdapter adapter = null;
	public File uploadimgfile = null;
	private Dialog loadingDialog;
	private ArrayList<CommunityTopicType> top_category;
	private URLWebApi webApis;

	private String mulu = "publishimages";
	/**
	 * Seconds since the epoch as a string, set once when the grid is prepared and passed to
	 * BitmapUtil.saveBitmapFile for every compressed image of this post.
	 */
	private String ts;
	/**
	 * Id sent with the post and updated by the spinner; categoryId below is only the caller's
	 * requested category, used to preselect a spinner entry.
	 */
	private String category_id;
	private String categoryId = "";
	/**
	 * Spinner position to preselect, chosen in initSpinnerData.
	 */
	private int index = 0;
	/**
	 * True from the upload request's onStart until its success or failure callback, so a second
	 * tap on publish is refused meanwhile.
	 */
	private boolean isruning = false;
	private String flag;
	private String firstTakePicUri;
	private ImageButton voice_recognition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		set_Title("随手拍");
		categoryId = getIntent().getStringExtra("categoryId");
		initViews();
		initEvents();
		checkWhereFrom();
	}

	private void checkWhereFrom() {
		flag = getIntent().getStringExtra("fromwhere");
		// A fromwhere extra of "0" starts the grid with the passed-in photo; any other value, or
		// none, starts with an empty list.
		if (flag != null && flag.equals("0"))// 随手拍发布
		{
			showTakePic();
		} else {
			showNoPic();
		}

	}

	public void showNoPic() {
		parentbtn_title.setText(new ApplicationSetting(this)
				.loadCommunityName());
		// Integer division drops the milliseconds, e.g. 1700000000123 ms becomes "1700000000".
		Long tsLong = System.currentTimeMillis() / 1000;
		ts = tsLong.toString();
		adapter = new PainImageAdapter(this, 9);
		gvPublishpic.setAdapter(adapter);
		adapter.changeDatas(mSelectPath);
	}

	/**
	 * 初始化拍照后的样式
	 */
	private void showTakePic() {
		firstTakePicUri = getIntent().getStringExtra("imageUri");
		Long tsLong = System.currentTimeMillis() / 1000;
		ts = tsLong.toString();
		adapter = new PainImageAdapter(this, 9);
		gvPublishpic.setAdapter(adapter);
		// A missing imageUri extra leaves the list empty rather than adding null.
		if (firstTakePicUri != null) {
			mSelectPath.add(firstTakePicUri);
		}
		adapter.changeDatas(mSelectPath);

	}

	private void initViews() {
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("发布");
		loadingDialog = Tool.createLoadingDialog(this);
		etPublicContent = (EditText) findViewById(R.id.etPublicContent);
		etPublicContent.setCursorVisible(true);
		topic_category_tv = (Spinner) findViewById(R.id.topic_category_tv);
		webApis = new URLWebApi(this);
		gvPublishpic = (GridView) findViewById(R.id.gvPublishpic);

		voice_recognition = (ImageButton) findViewById(R.id.voice_recognition);

		String topic_category = new ApplicationSetting(PublishedActivity.this)
				.getString("topc_category_list", "");
		// A malformed cached list is only logged, which leaves the spinner empty and category_id
		// null until publishing triggers a fetch.
		if (topic_category != null && !topic_category.equals("")) {
			try {
				top_category = new ArrayList<CommunityTopicType>();
				List<String> category_name = new ArrayList<String>();
				JSONArray array = new JSONArray(topic_category);
				for (int i = 0; i < array.length(); i++) {
					CommunityTopicType model = new CommunityTopicType();
					JSONObject obj = array.getJSONObject(i);
					model.setDatas(obj);
					top_category.add(model);
					category_name.add(model.getName());
				}
				initSpinnerData(category_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			loadTopCategory();
		}
	}

	private void loadTopCategory() {
		HttpUtils http = new HttpUtils();
		// parent_id is sent empty; only a response whose result.resultCode is "0" and which holds
		// obj.categoryLists fills the spinner, anything else leaves it unchanged.
		String url = webApis.getParam("/1.0/topicCategory?parent_id=" + ""
				+ "&community_id="
				+ new ApplicationSetting(this).loadCommunityId() + "&newsLimit="
				+ 5);
		loadingDialog.show();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							if (obj.optJSONObject("result")
									.optString("resultCode").equals("0")) {
								JSONArray array = obj.optJSONObject("obj")
										.optJSONArray("categoryLists");
								if (array != null) {
									top_category = new ArrayList<CommunityTopicType>();
									// Names are added in the same order as top_category, so a
									// spinner position indexes top_category directly.
									List<String> category_name = new ArrayList<String>();
									for (int i = 0; i < array.length(); i++) {
										CommunityTopicType model = new CommunityTopicType();
										JSONObject obj1 = array
												.getJSONObject(i);
										model.setDatas(obj1);
										top_category.add(model);
										category_name.add(model.getName());
									}
									initSpinnerData(category_name);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 初始化Spinner列表
	 */
	private void initSpinnerData(List<String> data) {
		// The first category is the default and a later id equal to categoryId overrides it; e.g.
		// ids [4, 7, 9] with categoryId "7" give index 1 and category_id "7", while a null or
		// unmatched categoryId keeps index 0. An empty list leaves category_id null.
		if (top_category != null && top_category.size() > 0) {
			for (int i = 0; i < top_category.size(); i++) {
				if (i == 0) {
					category_id = top_category.get(i).getId();
					index = i;
				}
				if (categoryId != null) {
					if (top_category.get(i).getId().equals(categoryId)) {
						category_id = top_category.get(i).getId();
						index = i;
					}
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.code_simple_spinner_item, data);
		adapter.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		topic_category_tv.setAdapter(adapter);
		topic_category_tv.setSelection(index);
	}

	private void initEvents() {
		btnRight.setOnClickListener(onclick);
		voice_recognition.setOnClickListener(onclick);
		topic_category_tv
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Without categories there is nothing to map the position to, so
						// category_id is left as it was.
						if (top_category != null && top_category.size() > 0) {
							category_id = top_category.get(position).getId();// 话题分类ID
						}
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> arg0) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ApplicationSetting.PICK_FROM_CAMERA) {
				// A camera shot is appended to the current list, while a gallery result below
				// replaces the whole list.
				String carmeraPath = adapter.getCarmeraPath();// 获取相机路径
				mSelectPath.add(carmeraPath);
				// The media scan broadcast makes the new camera file visible to gallery pickers.
				Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
						Uri.fromFile(new File(carmeraPath)));// 刷新文件夹
				sendBroadcast(intentScan);
				adapter.changeDatas(mSelectPath);
			} else if (requestCode == ApplicationSetting.PICK_FROM_FILE) {
				mSelectPath = data.getStringArrayListExtra("select_result");
				adapter.changeDatas(mSelectPath);
			} else if (requestCode == VoiceRecognitionUtils.VOICEREQUESTCODE) {
				onResults(data.getExtras());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Inserts the recognized phrase at the cursor and moves the cursor past it; e.g. text "abc"
	 * with the cursor at 1 and phrase "XY" gives "aXYbc" with the cursor at 3.
	 */
	private void onResults(Bundle results) {
		etPublicContent.requestFocus();
		etPublicContent.performClick();
		StringBuffer sb = new StringBuffer(etPublicContent.getText().toString());
		String recognized = VoiceRecognitionUtils.parserResult(results);
		try {
			int index = etPublicContent.getSelectionStart();
			sb.insert(index, recognized);// 在文件当前光标位置插入识别语句
			etPublicContent.setText(sb.toString());
			etPublicContent.setSelection(index + recognized.length());
		} catch (Exception e) {
			e.printStackTrace();
			StringBuffer sb3 = new StringBuffer(etPublicContent.getText().toString());
			sb3.append(recognized);
			etPublicContent.setText(sb3.toString());
			etPublicContent.setSelection(etPublicContent.getText().length());
		}
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btnRight) {
			// Checks run in order: category present, some content, length limit, no upload
			// running, network available; the first failing check shows a toast and stops. A
			// missing category also starts a fresh category fetch.
			if (category_id == null) {
				ToastUtils.showShort(this, "暂无分类");
				loadTopCategory();
				return;
			}
			// Empty text is refused only when the list holds at most one path entry.
			if (etPublicContent.getText().toString().equals("") && mSelectPath.size() <= 1) {
				ToastUtils.showShort(PublishedActivity.this, "请添加文字或图片");
				return;
			}
			if (etPublicContent.getText().toString().length() > 120) {
				ToastUtils.showShort(PublishedActivity.this, "话题长度不能超过120个字符");
				return;
			}
			if (isruning) {
				ToastUtils.showShort(PublishedActivity.this, "数据正在上传");
				return;
			}
			if (DeviceUtil.isNetworkAvailable(this)) {
				uploadCommentContent();
			} else {
				ToastUtils.showShort(this, "请检查网络");
			}
		} else if (v == voice_recognition) {
			Intent intent = new Intent();
			VoiceRecognitionUtils.bindIntent(intent);
			startActivityForResult(intent, VoiceRecognitionUtils.VOICEREQUESTCODE);
		}
	}

	/**
	 * 发布话题
	 */
	private void uploadCommentContent() {
		loadingDialog.show();
		HttpUtils http = new HttpUtils(0);
		http.configTimeout(0);
		String url = webApis.postParam("/1.0/topic");
		RequestParams params = new RequestParams();
		String communtyid = new ApplicationSetting(this).loadCommunityId();
		params.addBodyParameter("community_id", communtyid);// 小区id
		params.addBodyParameter("category_id", category_id);// 话题分类id
		if (etPublicContent != null) {
			params.addBodyParameter("subject", etPublicContent.getText().toString());// 主题
		}

		LogUtil.e("uploadCommentContent", "" + mSelectPath.size());
		loadingDialog.show();
		// Counts only images that actually got a compressed file, so skipped or failed entries
		// leave no gap in the upload_file numbering.
		int total = 0; // 计数多少非‘delete'项
		String compresspath = "";
		for (int i = 0; i < mSelectPath.size(); i++) {
			LogUtil.e("uploadCommentContent", "" + mSelectPath.get(i));
			if (!mSelectPath.get(i).equals("delete")) {
				compresspath = "";
				/** 先检查缓存 ，避免压缩耗费过多内存 */
				try {
					// Bimp.checkcache returns an empty string when no cached copy exists; only
					// then is the image shrunk, rotated and saved. The list index i goes into the
					// saved file name.
					compresspath = Bimp.checkcache(mSelectPath.get(i),
									PublishedActivity.this);
					if ("".equals(compresspath)) {
						Bitmap bitmap = Bimp.getSmallBitmap(mSelectPath.get(i));
						bitmap = BitmapUtil.reviewPicRotate(bitmap, mSelectPath.get(i));// 旋转图片
						compresspath = BitmapUtil.saveBitmapFile(bitmap,
								PublishedActivity.this, mulu, ts, i, mSelectPath.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An entry whose compression throws keeps compresspath empty and is left out of
				// the request.
				if (compresspath != null && !compresspath.equals("")) {
					uploadimgfile = new File(compresspath);
					// E.g. paths [a, "delete", b] become upload_file1 = a and upload_file2 = b
					// with total 2.
					params.addBodyParameter("upload_file" + (total + 1),// 对应接口的upload_file1,upload_file2...
										uploadimgfile);
					total++;
				}
			}
		}
		params.addBodyParameter("total", total + "");// 显示此次上传的图片数量

		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						try {
							JSONObject value = new JSONObject(result);
							JSONObject resultobject = value
									.optJSONObject("result");
							int code = resultobject.optInt("resultCode");
							// resultCode 0 records an analytics event and shows a success alert;
							// confirming it returns the category to the caller.
							if (code == 0) {
								MobclickAgent.onEvent(PublishedActivity.this,
										"newPost");
								CustomAlertView.showAlertView(
										PublishedActivity.this, "提示", "发表成功", "确定", 
										new CustomAlertView.OnAlertViewClickListener() {

									@Override
									public void OnAlertViewClick() {
										// The category id, parsed as an integer, is used as the
										// activity's result code.
										setResult(Integer.valueOf(category_id));
										finish();
									}
								}, null, null, false);
							} else if (code == 1) {
								JSONObject obj = value.optJSONObject("obj");
								String lan = obj.optString("lan");
								String lan_start_time = obj.optString("start_time");
								String lan_end_time = obj.optString("end_time");
								String time = "开始时间 " + lan_start_time + "\n结束时间 " + lan_end_time;
								
								sharedPreferences.edit().putString("lan_start_time", lan_start_time)
										.putString("lan_end_time", lan_end_time).commit();
								CustomAlertView.showAlertView(PublishedActivity.this, 
										"提示", lan + "\n" + time,
										"确定", new CustomAlertView.OnAlertViewClickListener() {

									@Override
									public void OnAlertViewClick() {
										finish();
									}
								}, null, null, false);
							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every outcome of the parse, so the dialog closes and
						// publishing is enabled again even when the body cannot be read.
						loadingDialog.dismiss();
						isruning = false;
					}

					@Override
					public void onStart() {
						isruning = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						isruning = false;
						ToastUtils.HttpToast(error.getExceptionCode(),
								PublishedActivity.this, 0);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("ForumNewPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("ForumNewPage"); 
		MobclickAgent.onPause(this);
	}
}
