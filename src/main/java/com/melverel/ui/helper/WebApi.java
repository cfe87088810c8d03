/*
 * Signs and sends HTTP requests to one API whose base address is ApplicationSetting.API_URL, and
 * returns the replies as text. isAuth first calls timeTick, which stores the server clock offset
 * in diff. It then calls getAuth, which fetches a key and secret through getKeyAndSecret when both
 * stored values are "0". Except for post11, each request method adds key, an offset-corrected ts
 * and (except in getAuth) ve to the path, and appends "&secret=" plus the secret to that text. It
 * then sends the path with "&sign=" and the lowercase hex MD5 of that text, so the secret is never
 * put in the URL. Every request method blocks on network I/O and returns a two-element String
 * array holding a status code and the body text.
 */
package com.melverel.ui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.util.ApplicationSetting;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * diff belongs to each instance, so a new WebApi starts at 0 until its own timeTick succeeds. Key,
 * secret and version are read from UserPreferences on every call rather than kept in fields.
 */
public class WebApi {
    /**
     * Used for the connectivity service, for toasts and for the fallback messages taken from
     * string resources.
     */
    Context mContext;
    /**
     * Read for key, secret and version by every signed request, and written only by
     * getKeyAndSecret.
     */
    UserPreferences userPreferences;
    /**
     * Used only by timeTick, getKeyAndSecret and getAuth; the other request methods create a
     * client per call and shut it down.
     */
    HttpClient mHttp;
    /**
     * Seconds added to local epoch seconds to form ts. It stays 0 until timeTick succeeds and
     * keeps its last value when timeTick fails.
     */
    long diff;//时间误差



    /**
     * Nothing is fetched here, so signed calls made before isAuth use diff 0 and whatever key and
     * secret are already stored.
     */
    public WebApi(Context mContext) {
        this.mContext = mContext;
        userPreferences = new UserPreferences(mContext);
        mHttp = new DefaultHttpClient();
    }


    ///////执行过程/////////
    //1.获取时间误差
    //2.获取key和secret
    /////////////////////////

    /**
     * 检查网络是否连接
     *
     * @return
     */
    public Boolean checkNet() {
        // 判断网络是否连通
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // before isConnected.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            // Toast.makeText needs a thread with a Looper, so checkNet must be called from such a
            // thread when it may fail.
            Toast.makeText(mContext, mContext.getString(R.string.webApi_text_1), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /*判断是否验证*/
    public boolean isAuth() {

        // Short-circuits, so getAuth only runs after timeTick has refreshed diff and signs with
        // the corrected time. A failed clock request returns false without trying auth.
        return timeTick() ? getAuth() : false;
    }


    /**
     * 读取MD5
     *
     * @param plainText
     * @return
     */
    @SuppressLint("DefaultLocale")
    public String setMD5(String plainText) {
        // Collects two hex characters per digest byte. If hashing throws, the exception is printed
        // and whatever was appended so far is returned, which is empty when the failure comes
        // before the loop.
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8 bytes. A null plainText throws inside the try, so the
            // method returns an empty string.
            md.update(plainText.getBytes("UTF-8"));
            byte b[] = md.digest();
            for (int i = 0; i < b.length; i++) {
                // Masking turns a signed byte into 0..255: for example, -1 becomes 255, so
                // toHexString gives "ff" and not "ffffffff".
                int f = b[i] & 255;
                String str = Integer.toHexString(f);
                // Values 0..15 give one digit, so a leading zero is added (10 gives "a", then
                // "0a"). Each MD5 result is therefore 32 lowercase characters.
                if (f <= 15)
                    str = "0" + str;
                buf.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }


    /**
     * step1:获取时间戳误差
     *
     * @return
     */
    public Boolean timeTick() {
        // Sends the local epoch seconds as ts. The server's JSON reply holds the offset read below
        // as diff.
        String url = ApplicationSetting.API_URL + "/1.0/ts?";
        url = url + "ts=" + System.currentTimeMillis() / 1000;
        Log.i("timeTick请求的地址", url);
        try {

            // replaceAll takes a regex, and in the replacement "\\+" stands for a literal '+', so
            // each space becomes '+'.
            url = url.replaceAll(" ", "\\+");    //处理空格所表示的字符为转化后的字符
            HttpGet mHttpGet = new HttpGet(url);
            mHttpGet.setHeader("Accept-Language", "zh-cn");
            HttpResponse response = mHttp.execute(mHttpGet);
            // The body is parsed before the status is checked, so an error reply that isn't JSON
            // throws and is reported as false.
            JSONObject resultInfo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            if (response.getStatusLine().getStatusCode() == 200) {
                // diff is added to whole seconds elsewhere, so the server value is used as a count
                // of seconds.
                diff = resultInfo.getLong("diff");
            } else {
                return false;
            }
        } catch (Exception e) {
            // Network, JSON and missing-field failures all give false and leave diff unchanged.
            return false;
        }
        return true;
    }


    /**
     * step2:获取key和secret
     *
     * @return
     */
    public Boolean getKeyAndSecret() {

        // Unlike the other calls, this request carries no key, ts or sign.
        String url = ApplicationSetting.API_URL + "/1.0/auth?";
        Log.i("getKeyAndSecret请求的地址", url);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The formatted string is discarded, and the list stays empty.
        URLEncodedUtils.format(params, "UTF-8");

        try {

            url = url.replaceAll(" ", "\\+");
            Log.i("getKeyAndSecret请求的地址", url);
            HttpPost mHttpPost = new HttpPost(url);
            mHttpPost.setHeader("Accept-Language", "zh-cn");
            // The empty list yields an empty form body.
            mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = mHttp.execute(mHttpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject resultInfo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                // Each getString throws when its field is absent. If "key" exists but "secret"
                // does not, the key is saved, the secret keeps its old value, and the method
                // returns false.
                userPreferences.saveKey(resultInfo.getString("key"));
                userPreferences.saveSecret(resultInfo.getString("secret"));
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the stored key and secret are left as they were.
            return false;
        }
        return true;
    }

    /**
     * step3:获取token
     *
     * @return
     */
    public Boolean getAuth() {

        String url = ApplicationSetting.API_URL;

        // Credentials are fetched only when both stored values are "0". If just one is "0", the
        // request goes ahead with it.
        if (userPreferences.loadKey().equals("0") && userPreferences.loadSecret().equals("0")) {
            if (!getKeyAndSecret()) {
                return false;
            }

        }
        String token;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();

        String method = "/1.0/auth?";
        // ts is local seconds plus diff: for example, local 1000 and diff -30 give ts=970.
        method = method + "key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff);
        method = method.replaceAll(" ", "\\+");
        // The secret is only added to the text that is hashed. The URL below carries the path and
        // sign but not the secret.
        token = method + "&secret=" + secret;

        // Example: "/1.0/auth?key=K&ts=970&secret=S" is hashed to 32 hex characters, and these are
        // sent as sign.
        token = setMD5(token);
        url = url + method + "&sign=" + token;

        Log.i("getAuth请求的地址", url);
        try {
            HttpGet mHttpGet = new HttpGet(url);
            mHttpGet.addHeader("Accept-Language", "zh-cn");
            HttpResponse response = mHttp.execute(mHttpGet);
            JSONObject resultInfo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            //成功
            if (response.getStatusLine().getStatusCode() == 200) {
                // Only ok equal to 1 counts as success. Any other number gives false, and a
                // missing "ok" throws and gives false.
                if (resultInfo.getInt("ok") == 1) {
                    return true;
                } else {
                    return false;
                }
            }
            //请求失败时重新获取key和secret
            else {
                // After a non-200 reply a fresh key and secret are fetched. If that works, control
                // falls through to true without repeating the auth request.
                if (!getKeyAndSecret()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 执行Post操作
     *
     * @param method 地址
     * @param params 参数
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] post(String method, List<BasicNameValuePair> params) {
        //存储错误代码和执行信息
        String[] data = new String[2];

        // Only the path is signed; the form params travel in the body and are not covered by sign.
        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        // sign is computed over this exact text, so the query must not change after signing.
        // Spaces are turned into '+' before hashing, so the hash matches the sent URL.
        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);

        // A new client is made for each call and shut down in finally, so no connection is reused
        // between calls.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpRequest = new HttpPost(url);
            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpRequest.setParams(httpParams);

            //设置参数
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Asks for JSON. Unlike the other methods, no Accept-Language header is sent.
            httpRequest.addHeader("Accept", "application/json");
            httpRequest.addHeader("Connection", "keep-alive");

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int code;
            String result;
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // Both branches store the real status, so data[0] holds for example "404" when the
                // server sends 404.
                code = httpResponse.getStatusLine().getStatusCode();
            } else {
                code = httpResponse.getStatusLine().getStatusCode();
            }
            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UnsupportedEncodingException is a subclass of IOException, so this catch must come
            // before the IOException one or it could never run.
            data[0] = "1314";
            data[1] = "参数编码不正确";
        } catch (IOException e) {
            e.printStackTrace();
            // Timeouts and connection failures end here. "{}" gives callers that parse JSON an
            // empty object. Other exceptions propagate after the finally shuts the client down.
            data[0] = "1413";
            data[1] = "{}";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return data;
    }


    /**
     * 执行Post操作,HttpUrlConnection的方式
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */

    public String[] httpUrlConnectePost(String method, String username, String passworld, String key) {

        // If anything throws, the catch only prints, so both entries stay null.
        String[] resultdata = new String[2];
        String url = ApplicationSetting.API_URL;
        String app_key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        // Uses the same signing scheme as post; username, password and key go in the body and are
        // not signed.
        method = method + "?key=" + app_key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        String requesturl = url + method + "&sign=" + setMD5(sign);
        try {
            URL url1 = new URL(requesturl);
            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setRequestMethod("POST");
            // Five-second limits, shorter than the ones the Apache-based methods use.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);

            // Each value is URL-encoded as UTF-8. A null argument throws here, so the method
            // returns the array with nulls.
            String data = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(passworld, "UTF-8") +
                    "&key=" + URLEncoder.encode(key, "UTF-8");

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            OutputStream os = urlConnection.getOutputStream();
            // After URL-encoding the body is plain ASCII, so the default charset used by getBytes
            // does not change the bytes.
            os.write(data.getBytes());
            os.flush();

            String result;
            // getResponseCode sends the request and reads the status line, blocking until the
            // reply or the 5-second read limit.
            int stateCode = urlConnection.getResponseCode();
            if (stateCode == 200) {
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
                // The body is decoded with the platform default charset.
                result = new String(baos.toByteArray());
            } else {
                // For non-200 replies the body comes from the error stream. getErrorStream can
                // return null when there is no body, and the NPE that follows leaves the results
                // null.
                InputStream is = urlConnection.getErrorStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
                result = new String(baos.toByteArray());
            }
            // Unlike most methods here, the real status is returned, for example "401".
            resultdata[0] = String.valueOf(stateCode);
            resultdata[1] = result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultdata;
    }


    /**
     * 将字符串转为大写
     *
     * @param str
     * @return
     */
    @SuppressLint("DefaultLocale")
    public  String convertString(String str){
        // In both branches the character from upStr is appended. For the hex digests passed in by
        // post11, "3fa" becomes "3FA".
        String upStr = str.toUpperCase();
        String lowStr= str.toLowerCase();
        StringBuffer buf= new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i)== lowStr.charAt(i)){
                buf.append(upStr.charAt(i));
            }else
                buf.append(upStr.charAt(i));

        }
        return buf.toString();
    }


    /**
     * Sends to the full address given in method, not to API_URL, and uses neither the stored key
     * and secret nor ve.
     */
    public  String[] post11(String method, List<BasicNameValuePair> params,String mobile,String location) {
        String[] data = new String[2];

        String url = method;
        // The query is built from v, method, timestamp, bno and bsecret pairs and appended
        // straight to method without adding a '?'.
        String key = "v=1.0&" + "method=UserRegisterRequest&";
        String ve = "timestamp=" + (System.currentTimeMillis() / 1000 + diff) + "&bno=YOUR_BNO&";
        String secret = "bsecret=YOUR_BSECRET";

        key = key + ve + secret;
        key = key.replaceAll(" ", "\\+");
        // Each name is joined to its value without separators in a fixed order, with the same
        // constant at both ends. The whole text is hashed by MD5.
        String sign = "YOUR_SIGN_SALT";
        String num = "bno" + "YOUR_BNO";
        String numone = "bsecret" + "YOUR_BSECRET";
        String nunthree = "method" + "UserRegisterRequest";
        String nunfive = "mobile" + mobile;
        String nunsix = "vs" + "lan";
        // Joins "user", "mac" and the location argument into one segment of the signed text.
        String nunfour = "user" + "mac" + location;
        String nunseven = "timestamp" + (System.currentTimeMillis() / 1000 + diff);

        sign = sign + num + numone + nunthree + nunfive + nunsix + nunfour + nunseven + "YOUR_SIGN_SALT";
        // Unlike the other methods, sign is sent as uppercase hex here, through convertString.
        url += key + "&sign=" + convertString(setMD5(sign));

        try {

            System.out.println("edw" + diff);
            System.out.println(url);
            HttpPost httpRequest = new HttpPost(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpRequest.addHeader("Accept-Language", "zh-cn");
            httpRequest.setParams(httpParams);

            //设置参数
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int code;
            String result;
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            } else {
                // Every non-200 status is reported as 400, but the body is still read and
                // returned.
                code = 400;
            }
            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including failures before the request is sent, gives "500" and the
            // fallback message from resources.
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
        }
        return data;
    }

    /**
     * 执行Get操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] get(String method) {
        // Signed GET with no extra query values, built the same way as post.
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);
        LogUtil.e("请求的地址", url);
        System.out.println("请求的地址" + url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpRequest = new HttpGet(url);

            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpRequest.setParams(httpParams);
            httpRequest.addHeader("Accept-Language", "zh-cn");
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int code;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            } else {
                // Every non-200 status, for example 404 or a server 500, is reported as 400.
                code = 400;
            }

            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            System.out.println(result);

            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            // "500" is produced here, not by the server. A server 500 reply shows up as 400 above.
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }


    /**
     * 执行Get操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] get(String method, String values) {
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        // values is placed before key and is covered by sign: for example,
        // "/x?id=5&key=K&ts=970&ve=V". values is not encoded; only spaces become '+'.
        method = method + "?" + values + "&key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);
        System.out.println(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpRequest = new HttpGet(url);

            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            httpClient.getParams().setParameter("http.connection.timeout", 10000);
            httpClient.getParams().setParameter("http.socket.timeout", 30000);
            httpRequest.setParams(httpParams);
            httpRequest.addHeader("Accept-Language", "zh-cn");
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int code;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            } else {
                code = 400;
            }

            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            e.printStackTrace();
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * 执行put操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] put(String method) {
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);
        System.out.println(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // PUT without a body; only the signed query is sent.
            HttpPut httpPut = new HttpPut(url);
            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpPut.addHeader("Accept-Language", "zh-cn");
            httpPut.setParams(httpParams);
            HttpResponse httpResponse = httpClient.execute(httpPut);

            // Starts as 400 and becomes 200 only on a 200 reply, so any other status is reported
            // as 400.
            int code = 400;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            }
            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            // Unlike the other catches, nothing is printed here.
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * 执行Put操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] put(String method, List<BasicNameValuePair> params) {
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);
        System.out.println(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPut httpRequest = new HttpPut(url);
            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpRequest.addHeader("Accept-Language", "zh-cn");
            httpRequest.setParams(httpParams);

            //设置参数
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int code = 400;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            }

            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * 执行Post上传文件操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] post(String method, File file) throws Exception {

        // Everything before execute runs outside the try, and nothing is caught. Failures reach
        // the caller, and the finally below still shuts the client down.
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);
        System.out.println(url);

        HttpPost httpRequest = new HttpPost(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = new BasicHttpParams();

        //设置连接超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        httpRequest.addHeader("Accept-Language", "zh-cn");
        httpRequest.setParams(httpParams);

        // One multipart part named "file" is built from the given File, and its content is read
        // when the request is sent.
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", new FileBody(file));

        httpRequest.setEntity(reqEntity);
        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int code = 400;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            }

            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
            try {
                // Runs only after the response has been read. Failures here are printed and
                // ignored, so data is still returned.
                reqEntity.consumeContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }


    /**
     * 执行Get操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] get1(String method) throws Exception {
        // There is no try, so every exception reaches the caller, and unlike get there is no "500"
        // fallback.
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url = url + method + "&sign=" + setMD5(sign);
        System.out.println(url);
        HttpGet httpRequest = new HttpGet(url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = new BasicHttpParams();

        //设置连接超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        httpRequest.setParams(httpParams);
        httpRequest.addHeader("Accept-Language", "zh-cn");
        HttpResponse httpResponse = httpClient.execute(httpRequest);

        // Starts as 400 and becomes 200 only on a 200 reply.
        int code = 400;
        String result;

        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            code = httpResponse.getStatusLine().getStatusCode();
        }

        result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

        data[0] = code + "";
        data[1] = result;


        return data;
    }


    /**
     * @param method 地址
     * @param params 参数
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] post1(String method, List<BasicNameValuePair> params) throws Exception {
        // Like post, but exceptions reach the caller, no finally shuts the client down, and
        // non-200 statuses are reported as 400.
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url += method + "&sign=" + setMD5(sign);

        HttpPost httpRequest = new HttpPost(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = new BasicHttpParams();

        //设置连接超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        httpRequest.addHeader("Accept-Language", "zh-cn");
        httpRequest.setParams(httpParams);

        //设置参数
        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpResponse httpResponse = httpClient.execute(httpRequest);

        int code = 400;
        String result;
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            code = httpResponse.getStatusLine().getStatusCode();
        }
        result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

        data[0] = code + "";
        data[1] = result;
        return data;
    }

    /**
     * 执行Delete操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] delete(String method) {
        // Signed DELETE without extra query values; the reply body is also printed.
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        method = method + "?key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url = url + method + "&sign=" + setMD5(sign);
        System.out.println(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpDelete httpDelete = new HttpDelete(url);
            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpDelete.setParams(httpParams);
            httpDelete.addHeader("Accept-Language", "zh-cn");
            HttpResponse httpResponse = httpClient.execute(httpDelete);

            // Starts as 400 and becomes 200 only on a 200 reply.
            int code = 400;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            }

            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            System.out.println(result);
            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * 执行Delete操作
     *
     * @param method 地址
     * @return 过程中生成0错误代码，1执行信息
     */
    public String[] delete(String method, String values) {
        String[] data = new String[2];

        String url = ApplicationSetting.API_URL;
        String key = userPreferences.loadKey();
        String secret = userPreferences.loadSecret();
        String ve = userPreferences.loadVersion();

        // As in get(method, values), the caller's values come first and are covered by sign.
        method = method + "?" + values + "&key=" + key + "&ts=" + (System.currentTimeMillis() / 1000 + diff) + "&ve=" + ve;
        method = method.replaceAll(" ", "\\+");
        String sign = method + "&secret=" + secret;

        url = url + method + "&sign=" + setMD5(sign);
        System.out.println(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpDelete httpDelete = new HttpDelete(url);
            HttpParams httpParams = new BasicHttpParams();

            //设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpDelete.setParams(httpParams);
            httpDelete.addHeader("Accept-Language", "zh-cn");
            HttpResponse httpResponse = httpClient.execute(httpDelete);

            int code = 400;
            String result;

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                code = httpResponse.getStatusLine().getStatusCode();
            }

            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            data[0] = code + "";
            data[1] = result;
        } catch (Exception e) {
            e.printStackTrace();
            data[0] = "500";
            data[1] = mContext.getString(R.string.webApi_text_2);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }

}
