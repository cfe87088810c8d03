/*
 * Displays a single shop notice as HTML in a WebView, looked up by the "id" string passed in the
 * starting Intent. onCreate sets the layout, then initViews finds the views, configures the
 * WebView through initDatas and fetches the notice through loadDatas, in that order. When the
 * response carries result code "0", the notice title becomes the screen title and its content is
 * rendered with API_URL as the base. The WebView clients drive the progress bar, and the key
 * listener maps Back to WebView history while history exists. onDestroy detaches and destroys the
 * WebView.
 */
package com.melverel.Seller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.ResultModel;
import com.melverel.ui.entity.SellerNotice;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerNoticeActivity extends CommonActivity {

	/**WEBVIEW*/
	private WebView wb;
	/**加载滚动条*/
	private ProgressBar pb_progressbar;
	/**webview的父view*/
	private LinearLayout parentview;

	/**
	 * Starts as an empty SellerNotice in onCreate and is replaced by a freshly parsed one on each
	 * successful response.
	 */
	private SellerNotice notice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide the myprogressbar, mywebview and parentview ids that initViews
		// looks up.
		setContentView(R.layout.activity_ad);
		notice = new SellerNotice();
		initViews();
		initEvents();
	}

	private void initEvents() {}

	private void initViews() {
		pb_progressbar=(ProgressBar) findViewById(R.id.myprogressbar);
		wb = (WebView) findViewById(R.id.mywebview);
		parentview = (LinearLayout) findViewById(R.id.parentview);
		set_Title("");
		// The WebView clients and the "jsObj" bridge are installed before the request is sent, so
		// they are in place when the notice HTML arrives.
		initDatas();
		loadDatas();
	}

	private void initDatas()
	{
		wb.getSettings().setJavaScriptEnabled(true);

		// Page scripts can call the object from getHtmlObject as "jsObj"; only its
		// @JavascriptInterface methods are visible to them.
		wb.addJavascriptInterface(getHtmlObject(), "jsObj");

		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("TGA", url);
				if (url.startsWith("tel:"))
				{
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				}
				else if(url.startsWith("taobao://"))
				{
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_progressbar.setVisibility(View.GONE); //隐藏
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Progress is reset to 0 on each page start so the bar does not begin where the
				// previous load ended.
				pb_progressbar.setVisibility(View.VISIBLE);
				pb_progressbar.setProgress(0);
			}
		});
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb_progressbar.setProgress(newProgress);
			}
		});
		wb.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogUtil.e("返回", "keyCode=" + keyCode);
				// Only ACTION_DOWN is consumed, so one press steps back one page; once there is no
				// history it returns false and the activity handles Back itself.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && wb.canGoBack())
				{
					wb.goBack();
					return true;
				}
				return false;
			}
		});

	}

	private void loadDatas() {
        HttpUtils http = new HttpUtils();
        StringBuilder sb = new StringBuilder();
        // The "id" extra is appended unencoded; if it is absent, StringBuilder appends the text
        // "null".
        sb.append("/1.0/advert/shopNotice").append("?id=").append(getIntent().getStringExtra("id"));
        String url = new URLWebApi(this).getParam(sb.toString());
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("responseInfo.result.toLowerCase()", responseInfo.result.toString());
                try {
                    JSONObject ja = new JSONObject(responseInfo.result.toString());
                    ResultModel rm = new ResultModel();
                    rm.setDatas(ja.optJSONObject("result"));
                    // Success requires the code string to equal exactly "0"; a null code or any
                    // other value shows the server's resultMessage in a toast.
                    if (rm.getResultCode() != null && rm.getResultCode().equals("0"))
                    {
                        notice = new SellerNotice();
                        notice.setDatas(ja.optJSONObject("obj"));
                        set_Title(notice.getTitle());
                        if (notice.getContent() != null)
                        {
                            // Relative links in the notice resolve against API_URL; when the
                            // content is null nothing loads and onPageFinished never runs, so the
                            // else branch hides the bar itself.
                            wb.loadDataWithBaseURL(ApplicationSetting.API_URL, notice.getContent(), "text/html", "utf-8", null);
                        }
                        else
                        {
                            pb_progressbar.setVisibility(View.GONE);
                        }
                    }
                    else {
                        Toast.makeText(SellerNoticeActivity.this, rm.getResultMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unparseable JSON shows the same message as a network failure in onFailure.
                    Toast.makeText(SellerNoticeActivity.this, "服务器修复中，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(SellerNoticeActivity.this, "服务器修复中，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
	}

	private Object getHtmlObject() {
		Object insertObj = new Object() {
			@JavascriptInterface
			public boolean Find(String findId) {
			 // Sends findId to Umeng as the event id and returns true in every case.
			 MobclickAgent.onEvent(mContext, findId );
			 return true;
			}
		
			 @JavascriptInterface  
		        public void URL(String url) {  
		            
		        }  
		};
		
		return insertObj;
	} 

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// The WebView is removed from parentview and destroyed before super.onDestroy runs.
		parentview.removeView(wb);
		wb.destroy();
		super.onDestroy();
	}

	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
	}

}
