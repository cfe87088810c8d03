/*
 * Shows the discovery page in a WebView and bridges a few page actions back into the app.
 * onCreateView inflates the layout and builds the page address from the API helper. initViews
 * wires up the widgets, and initDatas configures the WebView and starts the load. The page can
 * call Find, URL and Alert through the "jsObj" bridge. Each bridge call first checks
 * isServicePage, which compares the base address with currentPageUrl, and onPageStarted keeps that
 * value current on every navigation.
 */
package com.melverel.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.components.CustomAlertView;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现页面
 */
public class FaXianFragment extends Fragment {
    private Context mContext;
    private View rootView;
    private NoDoubleOnClickListener onclick;
    private ImageButton ibtn_left = null;
    private TextView tv_top_title;
    private URLWebApi api = null;
    private WebView wb;
    private ProgressBar pb_progressbar;
    /**
     * Address built from "/1.0/find" in initViews; both the first load and isServicePage use it as
     * the base.
     */
    private String url = "";
    /**
     * Written by onPageStarted on the UI thread and read by bridge calls, which the WebView runs
     * on its own thread; volatile makes the latest write visible to them.
     */
    private volatile String currentPageUrl = "";
    /**
     * onDestroy detaches wb from this layout only when it is non-null.
     */
    private LinearLayout parentview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_ad, container, false);
        mContext = getActivity();
        // Must be assigned before initViews, because every findViewById there goes through this
        // field.
        view = rootView;
        api = new URLWebApi(mContext);
        initViews();
        initEvents();
        return rootView;
    }
    private View view;

    private void initEvents() {
    }

    private void initViews() {
        onclick = new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onMyClick(v);
            }
        };
        ibtn_left = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtn_left.setVisibility(View.GONE);
        tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
        tv_top_title.setText("发现");
        pb_progressbar = (ProgressBar) view.findViewById(R.id.myprogressbar);
        wb = (WebView) view.findViewById(R.id.mywebview);
        // Build the full page address here, before initDatas loads it.
        url = api.get("/1.0/find");
        LogUtil.e("发现", url);
        initDatas();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDatas() {
        WebSettings webSettings = wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Registered before the first loadUrl so that the first page already sees jsObj.
        wb.addJavascriptInterface(getHtmlObject(), "jsObj");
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb_progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keep the address of the page now loading, which the bridge methods check. A null
                // address is stored as "" so that Uri.parse in isServicePage never gets null.
                currentPageUrl = url == null ? "" : url;
                // Show the bar again and reset it at the start of each page; onProgressChanged
                // advances it and onPageFinished hides it.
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
                // Back steps through the WebView history first. Only when there is no earlier page
                // does it return false and let the key go to the host.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && wb.canGoBack()) {
                    wb.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
                return false;
            }
        });
        wb.loadUrl(url);
    }

    /**
     * True only when the current page has the same scheme and host as the base address, ignoring
     * case, and the same port. Uri.getPort gives -1 when no port is written. So a page that names
     * port 443 explicitly does not match a base that leaves the port out, even on the same https
     * host. If the base has no host, the result is false.
     */
    private boolean isServicePage() {
        Uri base = Uri.parse(url == null ? "" : url);
        Uri page = Uri.parse(currentPageUrl == null ? "" : currentPageUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    private Object getHtmlObject() {
        Object insertObj = new Object() {
            @JavascriptInterface
            public boolean Find(String value) {
                // Records value as an analytics event and returns true. Off the service page it
                // does nothing and returns false.
                if (!isServicePage()) {
                    return false;
                }
                MobclickAgent.onEvent(mContext, value);
                return true;
            }

            @JavascriptInterface
            public void URL(String value) {
                if (!isServicePage()) {
                    return;
                }
                // Opens value in FindInfoActivity under the "url" extra instead of loading it in
                // this WebView.
                Intent mInten = new Intent(mContext, FindInfoActivity.class);
                mInten.putExtra("url", value);
                mContext.startActivity(mInten);
            }

            @JavascriptInterface
            public void Alert(String value) {
                if (!isServicePage()) {
                    return;
                }
                // Shows value in the app's alert dialog; confirming the dialog only dismisses it.
                CustomAlertView.showAlertView(mContext, "提示", value, "确定", new CustomAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick() {


                    }
                }, null,null,false);

            }
        };
        return insertObj;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    protected void onMyClick(View v) {
    }


    @Override
    public void onDestroy() {
        if (parentview != null) {
            parentview.removeView(wb);
        }
        // Destroy the WebView after detaching it and before super.onDestroy.
        wb.destroy();
        super.onDestroy();
    }


}
