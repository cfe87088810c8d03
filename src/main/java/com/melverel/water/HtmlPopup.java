/*
 * A popup that renders an HTML string in a JavaScript-enabled WebView, wrapped in a bordered
 * LinearLayout with 2px padding and sized to a square one third of the screen width.
 */
package com.melverel.water;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;

public class HtmlPopup extends PopupWindow {

    private WebView webview;

    public HtmlPopup(Context mContext) {
        LinearLayout li = new LinearLayout(mContext);
        li.setBackgroundResource(R.drawable.border_huise);
        li.setPadding(2, 2, 2, 2);
        webview = new WebView(mContext);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        li.addView(webview, params);
        this.setContentView(li);
        // 外部点击自动销毁
        this.setWidth(DeviceUtil.getScreenWidth(mContext)/3);
        this.setHeight(DeviceUtil.getScreenWidth(mContext)/3);
        this.setFocusable(true);
       this.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the window a background, which older platform versions
        // need before outside touches will dismiss a PopupWindow.
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    public void loadData(String content) {
        // The encoding argument is null, so the content is not read as base64; the charset comes
        // from the MIME type instead.
        webview.loadData(content, "text/html;charset=UTF-8", null);
    }
}
