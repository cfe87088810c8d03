/*
 * Shows one article in an embedded WebView. The "url" extra is first made absolute by getFullUrl,
 * then loaded without the cache, with a progress bar tracking each load. The page's own title
 * replaces the fixed 发现 heading once it arrives. Links clicked inside go to the dialer for tel:
 * and otherwise load in place, except one scheme that is dropped. The back key walks the page
 * history before closing, and onDestroy detaches and destroys the WebView.
 */
package com.melverel.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.ApplicationSetting;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现详情: the article that the discover page (FaXianFragment) opens through its page script
 * (jsObj.URL), with the link in "url". A link without a scheme is a path on the community's
 * server (ApplicationSetting.API_URL). The title bar shows the page's title.
 */
public class FindInfoActivity extends CommonActivity {

	/**WEBVIEW*/
	private WebView wb;
	/**加载滚动条*/
	private ProgressBar pb_progressbar;
	/**webview的父view*/
	private LinearLayout parentview;
	/**
	 * Never null once onCreate has run, since getFullUrl returns "" for a missing link.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		set_Title("发现");
		url = getFullUrl(getIntent().getStringExtra("url"));
		LogUtil.e("发现详情", url);
		initViews();
	}

	/**
	 * 补全链接：带http或https的原样使用，以“/”开头的拼在服务器地址后面
	 */
	private String getFullUrl(String value) {
		// Null or empty input gives "", which initDatas takes as nothing to load.
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		// Trimmed before the scheme check, so leading spaces do not hide an http prefix.
		value = value.trim();
		if (value.startsWith("http://") || value.startsWith("https://")) {
			return value;
		}
		if (!value.startsWith("/")) {
			value = "/" + value;
		}
		// A relative "news/12.html" becomes API_URL + "/news/12.html", and "/news/12.html" gives
		// the same result.
		return ApplicationSetting.API_URL + value;
	}

	private void initViews() {
		pb_progressbar = (ProgressBar) findViewById(R.id.myprogressbar);
		wb = (WebView) findViewById(R.id.mywebview);
		parentview = (LinearLayout) findViewById(R.id.parentview);
		initDatas();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initDatas() {
		WebSettings webSettings = wb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// LOAD_NO_CACHE makes every load go to the network rather than reuse cached content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("TGA", url);
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("taobao://") == false) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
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

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 网页的标题作为页面标题
				if (!TextUtils.isEmpty(title) && parentbtn_title != null) {
					parentbtn_title.setText(title);
				}
			}
		});
		wb.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 返回键先退回网页的上一页，没有上一页时交给activity关闭
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && wb.canGoBack()) {
					wb.goBack();
					return true;
				}
				return false;
			}
		});
		// An empty url loads nothing and hides the bar, since no onPageFinished will follow.
		if (url.length() > 0) {
			wb.loadUrl(url);
		} else {
			pb_progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindInfoPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindInfoPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		parentview.removeView(wb);
		wb.destroy();
		super.onDestroy();
	}
}
