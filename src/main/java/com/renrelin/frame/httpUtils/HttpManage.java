/*
 * Runs HTTP requests through HttpUtil and keeps one registered HttpUtil per request key, the
 * HttpParam's toString(). A new request whose key is already registered disconnects the earlier
 * one first. doHttpStr returns a response string; when offline with caching on, or when the
 * request fails, comes back empty or is not a JSON object, it falls back to the copy cached in
 * LocalDataDBManage under the MD5 of the key. With the cache it adds an "error" field to the
 * cached JSON, and without one it returns a localized message. A good JSON reply is saved to that
 * cache when caching is on and its error.err_code is 0 or 1.
 */
package com.renrelin.frame.httpUtils;

import android.content.Context;

import com.renrelin.frame.DBUtils.LocalDataDBManage;
import com.renrelin.frame.R;
import com.renrelin.frame.models.LocalDataModel;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求管理类
 * 
 * @see HttpUtil
 */
public class HttpManage {
    private static final String TAG = "HttpManage";
    private static final HttpManage httpManage = new HttpManage();
    /**
     * Request key to its running HttpUtil; every access in this class holds the map's lock.
     */
    private static final HashMap<String, HttpUtil> httpMap = new HashMap<String, HttpUtil>();

    private HttpManage() {
    }

    public static HttpManage getInstance() {
        return httpManage;
    }

    public static String doHttpStr(Context context, HttpParam httpParams) {
        String httpResult = null;
        // 未连接网络，并要求采用缓存数据
        if (!DeviceUtil.isNetworkAvailable(context)
                && httpParams.isLoadLocal()) {
            LocalDataModel model = getLocalData(context, httpParams);
            if (model == null) {
                httpResult = context.getString(R.string.no_data);
            } else {
                httpResult = model.getContent();
            }
        } else {// 连接网络
            // 关闭同参数的上一个请求
            HttpUtil httpUtil;
            // Lookup, disconnect and replace happen under one lock, and the new HttpUtil is
            // registered before doHttp starts, so a later call with the same key can cancel it.
            synchronized (httpMap) {
                httpUtil = httpMap.get(httpParams.toString());
                if (httpUtil != null) {
                    LogUtil.e(TAG, "关闭了一个http请求：" + httpParams.toString());
                    httpUtil.disconnect();
                }
                httpUtil = new HttpUtil();
                httpMap.put(httpParams.toString(), httpUtil);
            }
            // doHttp runs outside the lock, so a slow request does not block other keys.
            HttpResponse model = httpUtil.doHttp(httpParams);
            if (model == null || model.getStateCode() != 200) {
                if (model == null) {
                    LogUtil.i(TAG, "model:null");
                } else {
                    LogUtil.i(TAG, "stateCode:" + model.getStateCode());
                }
                if (httpParams.isLoadLocal()) {
                    LocalDataModel model2 = getLocalData(context, httpParams);
                    if (model2 == null) {
                        httpResult = context
                                .getString(R.string.net_work_fail_no_data);
                    } else {
                        httpResult = model2.getContent();
                    }
                    // 设置从网络获取数据失败
                    try {
                        // The cached text is parsed as JSON to add the failure marker, so cached
                        // {"a":1} becomes {"a":1,"error":<net_work_fail text>}; if it is not JSON,
                        // the exception is only logged and the raw cached text is returned.
                        if (model2 != null
                                && !StringUtil.isEmpty(model2.getContent())) {
                            JSONObject json = new JSONObject(
                                    model2.getContent());
                            json.put("error", context
                                    .getString(R.string.net_work_fail));
                            httpResult = json.toString();
                        }
                    } catch (JSONException e) {
                        LogUtil.i(TAG, e.getMessage());
                    }
                } else {
                    httpResult = context.getString(R.string.net_work_fail);
                }
            } else {
                byte[] data = model.getData();
                if (data == null || data.length == 0) {
                    LogUtil.i(TAG, "httpResult:null or len 0");
                    if (httpParams.isLoadLocal()) {
                        LocalDataModel model2 = getLocalData(context, httpParams);
                        if (model2 == null) {
                            httpResult = context
                                    .getString(R.string.get_data_fail_no_data);
                        } else {
                            httpResult = model2.getContent();
                        }
                        // 设置从网络获取数据失败
                        try {
                            if (model2 != null
                                    && !StringUtil.isEmpty(model2
                                            .getContent())) {
                                JSONObject json = new JSONObject(
                                        model2.getContent());
                                json.put("error", context
                                        .getString(R.string.get_data_fail));
                                httpResult = json.toString();
                            }
                        } catch (JSONException e) {
                            LogUtil.i(TAG, e.getMessage());
                        }
                    } else {
                        httpResult = context
                                .getString(R.string.net_work_fail);
                    }
                } else {
                    // Decodes the bytes with the platform's default charset.
                    httpResult = new String(data, 0, data.length);
                    LogUtil.i(TAG, httpResult);
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(httpResult);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage());

                    }
                    // An empty object {} is handled the same way as text that did not parse.
                    if (jObject == null || jObject.length() == 0) {
                        LogUtil.i(TAG, "resultStr:err");
                        if (httpParams.isLoadLocal()) {
                            LocalDataModel model2 = getLocalData(context, httpParams);
                            if (model2 == null) {
                                httpResult = context
                                        .getString(R.string.get_data_fail_no_data);
                            } else {
                                httpResult = model2.getContent();
                            }
                            // 设置从网络获取数据失败
                            try {
                                if (model2 != null
                                        && !StringUtil.isEmpty(model2
                                                .getContent())) {
                                    JSONObject json = new JSONObject(
                                            model2.getContent());
                                    json.put("error",
                                            context.getString(R.string.get_data_fail));
                                    httpResult = json.toString();
                                }
                            } catch (JSONException e) {
                                LogUtil.i(TAG, e.getMessage());
                            }
                        } else {
                            httpResult = "数据解析错误！";
                        }
                    } else {
                        // 存储至本地
                        if (httpParams.isLoadLocal()) {
                            try {
                                // Caching needs a top-level "error" object with an integer
                                // err_code; if either is missing, the exception is caught below
                                // and nothing is stored.
                                JSONObject errJson = new JSONObject(
                                        httpResult).getJSONObject("error");
                                if (errJson.getInt("err_code") == 0
                                        || errJson.getInt("err_code") == 1) {
                                    insertOrUpdateLocalData(context,
                                            httpParams, httpResult);
                                }
                            } catch (Exception e) {
                                LogUtil.i(TAG, "insertOrUpdateLocalData err:" + e.getMessage());

                            }
                        }
                    }
                }
            }
        }

        return httpResult;
    }

    /**
     * Only setUrl is called, so the key is "url=" plus the URL, which is the same key as a
     * doHttpStr call with that URL and no string params; either call cancels the other.
     */
    public static byte[] doHttpData(Context context, String httpGetUrl) {
        byte[] data = null;
        HttpParam httpParam = new HttpParam();
        httpParam.setUrl(httpGetUrl);

        HttpUtil httpUtil;
        synchronized (httpMap) {
            httpUtil = httpMap.get(httpParam.toString());
            if (httpUtil != null) {
                LogUtil.e(TAG, "关闭了" + httpParam.toString());
                httpUtil.disconnect();
            }
            httpUtil = new HttpUtil();
            httpMap.put(httpParam.toString(), httpUtil);
        }
        LogUtil.e(TAG, "开启：" + httpParam.toString());
        HttpResponse model = httpUtil.doHttp(httpParam);
        if (model == null) {
            LogUtil.i(TAG, "httpBitmap model:null");
        } else {
            data = model.getData();
            // Returns null for any non-200 status; a 200 with an empty array returns that empty
            // array.
            if (model.getStateCode() != 200 || data == null) {
                LogUtil.i(TAG, "httpBitmap result:null");
                data = null;
            }
        }

        return data;
    }

    /**
     * Only disconnects; the entry stays in the map.
     */
    public static void disconnect(HttpParam httpParams) {
        synchronized (httpMap) {
            HttpUtil httpUtil = httpMap.get(httpParams.toString());
            if (httpUtil != null) {
                httpUtil.disconnect();
            }
        }
    }

    /**
     * Drops the entry under the key built from this HttpUtil's own params, whichever HttpUtil is
     * stored there now.
     */
    protected static void remove(HttpUtil httpUtil) {
        if (httpMap != null) {
            synchronized (httpMap) {
                httpMap.remove(httpUtil.getHttpParams().toString());
            }
        }
    }

    /**
     * Opens a new database manager for each lookup and closes it before returning; the result is
     * null when no row has the key's MD5.
     */
    private static LocalDataModel getLocalData(Context context, HttpParam param) {
        LocalDataDBManage localDataDBManage = new LocalDataDBManage(context, "");
        LocalDataModel cacheModel = localDataDBManage
                .queryByKey(StringUtil.getMD5(param.toString()));
        localDataDBManage.closeDB();
        return cacheModel;
    }

    /**
     * Upsert: if a row with the MD5 key exists it is updated, otherwise a row is added. The url
     * column stores the full key text, and the return value is update's result or add's result
     * cast to int.
     */
    private static int insertOrUpdateLocalData(Context context, HttpParam param,
            String content) {
        LocalDataModel model = new LocalDataModel();
        model.setKey(StringUtil.getMD5(param.toString()));
        model.setUrl(param.toString());
        model.setContent(content);
        model.setTime(new Date());
        LocalDataDBManage localDataDBManage = new LocalDataDBManage(context, "");
        int falg = 0;
        if (localDataDBManage.countByKey(model.getKey()) > 0) {
            falg = localDataDBManage.update(model);
        } else {
            falg = (int) localDataDBManage.add(model);
        }
        localDataDBManage.closeDB();
        return falg;
    }
}
