/*
 * Holds one HTTP request's method, URL, parameters, progress listener and cache flag, and builds
 * from them the text key that HttpManage uses to cancel duplicates and to index cached responses.
 * The key grows in call order: each setUrl appends "url=" and the URL, and each non-blank string
 * setParam appends "key=value". File, Bitmap and byte[] params go into the map but not into the
 * key.
 */
package com.renrelin.frame.httpUtils;

import android.graphics.Bitmap;

import com.renrelin.frame.models.BaseModel;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * http 参数类
 * 
 * @see HttpUtil
 */
public class HttpParam extends BaseModel {

    public static final String POST = "POST";
    public static final String GET = "GET";
    private String type = GET;
    private String url = null;
    private HashMap<String, Object> params = null;
    private HttpProgessLinstener linstener = null;
    /**
     * Append-only and without separators: setUrl("u") then setParam("a","1") gives "url=ua=1".
     * Calling setUrl twice keeps both URLs, and the same params set in another order give a
     * different key.
     */
    private StringBuffer toString = new StringBuffer();
    private boolean isLoadLocal = false;

    public HttpParam() {
        super();
        params = new HashMap<String, Object>();
    }

    public HttpParam(String type) {
        super();
        this.type = type;
        params = new HashMap<String, Object>();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        toString.append("url=").append(url);
        this.url = url;
    }

    public boolean isLoadLocal() {
        return isLoadLocal;
    }

    /**
     * 参数设置
     * 
     * @param isLoadLocal
     *            true为采用缓存数据
     */
    public void setLoadLocal(boolean isLoadLocal) {
        this.isLoadLocal = isLoadLocal;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * 字符串参数，File，byte[]，Bitmap 参数不缓存
     */
    public void setParam(String key, String param) {
        // A blank key or value is skipped completely, so it goes into neither the map nor the key.
        if (StringUtils.isBlank(param) || StringUtils.isBlank(key)) {
            return;
        }
        toString.append(key).append("=").append(param);
        params.put(key, param);
    }

    public void setParam(String key, File param) {
        // Not added to the key, so two requests that differ only in this value share a key and
        // cache entry.
        params.put(key, param);
    }

    public void setParam(String key, Bitmap param) {
        params.put(key, param);
    }

    public void setParam(String key, byte[] param) {
        params.put(key, param);
    }

    public HttpProgessLinstener getLinstener() {
        return linstener;
    }

    public void setLinstener(HttpProgessLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public String toString() {
        // Returns the accumulated key text; an HttpParam with no URL and no string params gives an
        // empty string.
        return toString.toString();
    }

}
