/*
 * Shows a server-provided text page in a WebView, with the heading and clause id chosen from the
 * "type" intent extra. initViews sets up both WebView clients first and then calls loadDatas.
 * loadDatas fetches the clause over HTTP GET and, on result code "0" with non-empty content,
 * renders the decoded HTML into the same WebView. The WebViewClient keeps every link inside the
 * screen. Both clients drive one shared progress bar: it is reset when a page starts, advanced as
 * it loads and hidden when it finishes.
 */
package com.melverel.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.HTMLDecoder;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAtentionActivity extends CommonActivity {
    /**
     * Shows both the clause HTML and any ordinary link the user follows, because
     * shouldOverrideUrlLoading reloads such URLs in this same view.
     */
    private WebView content;
    /**
     * Shared by the WebViewClient and WebChromeClient callbacks; it is looked up in initViews
     * before either client is attached.
     */
    private ProgressBar pb_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews and set_Title look views up
        // by id.
        setContentView(R.layout.activity_regiesterattention);
        initViews();
    }

    private void initViews() {
        content = (WebView) findViewById(R.id.content);
        pb_progressbar = (ProgressBar) findViewById(R.id.myprogressbar);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // JavaScript is turned on so scripts in the clause HTML and in followed pages can run.
        content.getSettings().setJavaScriptEnabled(true);
        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                LogUtil.e("TGA", url);
                if (url.startsWith("tel:")) {
                    // "tel:" links open the dialer with the number filled in instead of being
                    // loaded as a page.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("taobao://")) {    // taobao 链接不在此加载
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            // 链接失败
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // 页面加载
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb_progressbar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb_progressbar.setVisibility(View.VISIBLE);
                // Reset to 0 so a new page does not start from the previous page's progress value.
                pb_progressbar.setProgress(0);
            }
        });
        content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_progressbar.setProgress(newProgress);
            }
        });
        // The type picks both the title and the clause id: "fwxy" uses id "2", "ystk" uses id "1",
        // and any other value becomes the title itself and uses id "3".
        if (type.equals("fwxy")) {
            set_Title("服务协议");
            loadDatas("2");
        } else if (type.equals("ystk")) {
            set_Title("隐私条款");
            loadDatas("1");
        } else{
            set_Title(type);
            loadDatas("3");
        }
    }

    /**
     * Builds the clause URL from the id, for example id "2" becomes the query "id=2" on the
     * "/1.0/clause" path, and sends it as a GET.
     */
    private void loadDatas(String id) {
        //拿到数据
        HttpUtils http = new HttpUtils();
        URLWebApi urlwebapi = new URLWebApi(this);
        String url = null;
        url = urlwebapi.getParamById("/1.0/clause", "id=" + id);
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // The response carries a "result" object, whose status is read through
                    // ResultModel, and an "obj" object that holds the "content" field.
                    JSONObject resultobj = jsonObject.optJSONObject("result");
                    JSONObject obj = jsonObject.optJSONObject("obj");
                    ResultModel resultModel = new ResultModel();
                    resultModel.setDatas(resultobj);
                    // Only result code "0" counts as success; any other code shows the server's
                    // result message as a toast.
                    if (resultModel.getResultCode().equals("0")) {
                        if (obj != null) {
                            String contents = obj.optString("content");
                            // Missing or empty content leaves the WebView unchanged; optString
                            // gives an empty string for a missing key.
                            if (contents != null && !contents.equals("")) {
                                // A null base URL loads the decoded HTML as standalone markup in
                                // UTF-8.
                                content.loadDataWithBaseURL(null, HTMLDecoder.decode(contents), "text/html", "UTF-8", null);
                            }

                        }

                    } else {
                        ToastUtils.showShort(getApplicationContext(), resultModel.getResultMessage());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so the page stays blank and the user gets no
                    // message.
                    LogUtil.e("JSONException", e.getMessage());
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // Network or HTTP failures show a toast that includes the exception code reported
                // by the library.
                ToastUtils.showShort(getApplicationContext(), "服务器报" + error.getExceptionCode() + "错误，稍后将为您解决");
            }
        });
    }

}
