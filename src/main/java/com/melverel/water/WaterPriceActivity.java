package com.melverel.water;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 价格详情：送水商家的价格表（各品牌桶装水与水票的价格、规格、预约时间），是所选品牌的 html 链接（"url"）
 * 打开的网页。由 WaterSubmitActivity 品牌旁的详情按钮打开。
 */
public class WaterPriceActivity extends CommonActivity {

	private WebView webview;
	private ProgressBar progressbar;
	private LinearLayout parentview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterprice);
		set_Title("价格详情");
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		progressbar = (ProgressBar) findViewById(R.id.myprogressbar);
		parentview = (LinearLayout) findViewById(R.id.parentview);
		webview = (WebView) findViewById(R.id.mywebview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 价格表里的链接仍在本页打开
				view.loadUrl(url);
				// Returning true tells the WebView that the link is handled here, since loadUrl
				// above has already started it, so no other app is asked to open it.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressbar.setVisibility(View.GONE);
			}
		});
		String url = getIntent().getStringExtra("url");
		// 只打开http和https的链接，商家没有价格表时留空
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			webview.loadUrl(url);
		} else {
			// With nothing loaded, no onPageFinished call will come to hide the bar, so it is
			// hidden here.
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WaterPricePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaterPricePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 先把WebView从父view中移除再销毁
		parentview.removeView(webview);
		webview.destroy();
		super.onDestroy();
	}
}
