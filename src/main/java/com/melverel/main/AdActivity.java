package com.melverel.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.umeng.analytics.MobclickAgent;

/**
 * 广告详情: opens an advert's link ("url", http or https) in a WebView under its title ("title").
 * Opened from the home adverts (NewHomeFragment, AutoScrollView, SlideShowView).
 */
public class AdActivity extends CommonActivity {

	/**WEBVIEW*/
	private WebView wb;
	/**加载滚动条*/
	private ProgressBar pb_progressbar;
	/**webview的父view*/
	private LinearLayout parentview;
	/**
	 * Starting link from the "url" extra; it may be null, which initDatas treats as nothing to
	 * load.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// A missing "title" extra becomes an empty title rather than null.
		set_Title(title == null ? "" : title);
		initViews();
	}

	private void initViews() {
		pb_progressbar = (ProgressBar) findViewById(R.id.myprogressbar);
		wb = (WebView) findViewById(R.id.mywebview);
		parentview = (LinearLayout) findViewById(R.id.parentview);
		// initDatas uses the views just found, so it must run after these lookups.
		initDatas();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initDatas() {
		WebSettings webSettings = wb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("TGA", url);
				// 电话链接打开拨号界面，其余链接留在本页打开
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}
				// Returning true in every case keeps the WebView from handling the link itself, so
				// links of other schemes are neither loaded nor passed on.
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
				// Reset to 0 so a new load does not start from the previous page's progress.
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
				// 返回键先退回网页的上一页，没有上一页时交给activity关闭
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && wb.canGoBack()) {
					wb.goBack();
					return true;
				}
				return false;
			}
		});
		// 只打开http和https的链接
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			wb.loadUrl(url);
		} else {
			// Hidden here because without a load no onPageFinished will come to hide it.
			pb_progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 先把WebView从父view中移除再销毁
		parentview.removeView(wb);
		wb.destroy();
		super.onDestroy();
	}
}
