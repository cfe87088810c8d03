/*
 * Shows one notice in full. It reads the category name ("state") and notice id from the launching
 * intent, requests that notice, and fills in the title, author, creation time, validity period and
 * HTML body. initViews must run before initData, because initData uses webApi, id and
 * loadingDialog. The loading dialog opens when the request starts and closes on success or
 * failure, and the WebView is torn down in onDestroy.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.ApplicationSetting;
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

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeInfoActivity extends CommonActivity{
	private static final String TAG = "NoticeInfoActivity";
	
	private TextView tvName = null;
	private WebView wbInfo = null;
	private TextView tvBtwTime = null;
	private TextView tvTitleText = null;
	private TextView tvTime = null;
	private String state="";
	private String id ="";
	private Dialog loadingDialog;
	private URLWebApi webApi;
	private RelativeLayout contain_rel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticeinfo);
		state = getIntent().getStringExtra("state");
		set_Title(state);
		initViews();
		initData();
	}
	private void initViews() {
		webApi=new URLWebApi(this);
		loadingDialog = Tool.createLoadingDialog(this);
		contain_rel = (RelativeLayout) findViewById(R.id.contain_rel);
		// The id comes from the "id" extra that NoticeActivity puts on the intent.
		id = getIntent().getStringExtra("id").toString();
		wbInfo = (WebView)findViewById(R.id.wb_info);
		wbInfo.getSettings().setJavaScriptEnabled(true);
		// Returning true swallows link taps in the body: the WebView neither navigates nor passes
		// the URL on.
		wbInfo.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTitleText = (TextView) findViewById(R.id.tv_title_text);
		tvBtwTime = (TextView) findViewById(R.id.tv_btw_time);
		tvTime = (TextView) findViewById(R.id.tv_time);
	}
	private void initData() {
		HttpUtils http = new HttpUtils();
		// Requests the single notice at /1.0/freshNews/{id}.
		String s ="/1.0/freshNews/"+id;
		String url = webApi.get(""+s);
		httphandler1 =http.send(HttpRequest.HttpMethod.GET,
		        url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							// The response must be a JSON array, and only its first element is
							// used; an empty array throws a JSONException and shows a toast.
							JSONArray jsonArray = new JSONArray(result);
							NoticeModel model = new NoticeModel();
							model.setDatas(jsonArray.getJSONObject(0));
							if (model != null) {
								if (model.getContent()!="" && model.getContent()!=null) {
									// The body is HTML-decoded and loaded with API_URL as its
									// base, so relative images and links resolve against the API
									// host.
									wbInfo.loadDataWithBaseURL(ApplicationSetting.API_URL,
											HTMLDecoder.decode(model.getContent()), "text/html", "utf-8", null);
								}
								if (model.getTitle()!="" && model.getTitle()!=null) {
									tvTitleText.setText(model.getTitle());
								}
								// A missing, empty or literal "null" author shows a fixed
								// anonymous placeholder.
								if (model.getAuthor()!=null && !model.getAuthor().equals("") && !model.getAuthor().equals("null")) {
									tvName.setText(model.getAuthor());
								} else {
									tvName.setText("匿名");
								}
								if(model.getCreate_time()!="" && model.getCreate_time()!=null){
									tvTime.setText(getResources().getString(R.string.noticeCreateTime) + model.getCreate_time());
								}
								// The period row is shown only when both start and end are
								// non-null, non-empty and not the text "null"; if, for example,
								// the end is "null", the row is hidden.
								if(!(model.getStart_time()==null || model.getStart_time().equals("null") || model.getStart_time().equals("")) && !(model.getEnd_time()==null || model.getEnd_time().equals("null") || model.getEnd_time().equals(""))){
									tvBtwTime.setText(getResources().getString(R.string.btwTime) + model.getStart_time() + getResources().getString(R.string.btwFlat) + model.getEnd_time());
								} else {
									tvBtwTime.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}
						// Reached after both a successful parse and a JSON error, so the dialog
						// closes in either case.
						loadingDialog.dismiss();
					}
					@Override
					public void onStart() {
						loadingDialog.show();
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),NoticeInfoActivity.this, 0);
			        }
			    });
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from contain_rel before destroy, so it is no longer in the view
		// hierarchy when destroyed.
		if (wbInfo != null) {
			contain_rel.removeView(wbInfo);
			wbInfo.removeAllViews();
			wbInfo.destroy();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Tracked under its own page name, apart from the list screen.
		MobclickAgent.onPageStart("NoticePage1");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticePage1");
		MobclickAgent.onPause(this);
	}
}
