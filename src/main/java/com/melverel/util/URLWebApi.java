/*
 * Builds MD5-signed URLs for a REST API and, for some HTTP verbs, sends them with Apache
 * HttpClient. Each signed URL is API_URL plus a path and a query of key, ts and ve, followed by a
 * sign parameter. The sign is the MD5 hex of that path and query with "&secret=" and the stored
 * secret appended. The ts value is local epoch seconds plus the offset that timeTick stores in
 * diff, so isAuth should run before any signing. Key and secret come from UserPreferences, and
 * getKeyAndSecret fills them in when needed. The sending methods return a two-slot array:
 * result[0] is "200", "400" for any other status, or "500" on an exception, and result[1] holds
 * the body or a localized error text.
 */
package com.melverel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.ui.helper.UserPreferences;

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

public class URLWebApi {
	Context mContext;
	/**
	 * Server clock offset in seconds, added to every ts this class signs. It is set only by a
	 * successful timeTick and stays 0 until then.
	 */
	long diff;
	UserPreferences userPreferences;
	/**
	 * Shared client used by timeTick, getKeyAndSecret and getAuth. The sending methods further
	 * down create their own DefaultHttpClient with timeouts instead.
	 */
	HttpClient mHttp;
	/**
	 * These five fields are filled only by postParamData and read through the getters at the end.
	 * The other methods use local variables with the same names, which leave these fields
	 * untouched.
	 */
	String key;
	String secret;
	String ts;
	String ve;
	String sign;

	/*
	 * 构造方法
	 */
	public URLWebApi(Context context) {
		this.mContext = context;
		this.userPreferences = new UserPreferences(context);
		this.mHttp = new DefaultHttpClient();
	}

	// 检测网络连接
	public Boolean checkNet() {
		// Returns true only when an active network exists and reports connected. Otherwise it
		// shows a short Toast and returns false, so it needs a thread with a Looper, such as the
		// main thread.
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.webApi_text_1),
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/************************************************************************************
	 * getLastUrl 获取url连接
	 ************************************************************************************/
	public String getLastUrl(URLWebApi webApi, String indetity) {
		// Works on the passed instance, not on this one. It returns "" when authentication fails,
		// so callers must check for the empty string before requesting it. isAuth makes two
		// network calls, so this method blocks.
		String url = "";
		// 如果请求认证成功，就请求连接，否则返回空字符串
		if (webApi.isAuth()) {
			url = webApi.get(indetity);
		}
		return url;
	}

	/************************************************************************************
	 * getLastParamUrl 带参数的加密请求连接
	 ************************************************************************************/
	public String getLastParamUrl(URLWebApi webApi, String indetity) {
		// Same flow as getLastUrl, but signs through getParam, which expects indetity to already
		// hold "?" and at least one parameter.
		String url = "";
		// 如果请求认证成功，就请求连接，否则返回空字符串
		if (webApi.isAuth()) {
			url = webApi.getParam(indetity);
		}
		return url;
	}

	/************************************************************************************
	 * isauth 是否通过验证
	 ************************************************************************************/
	public boolean isAuth() {
		boolean result = false;
		// The order matters: timeTick must refresh diff before getAuth builds its ts. If the clock
		// sync fails, no auth request is sent at all.
		if (timeTick()) {
			result = getAuth();
		}
		return result;
	}

	/*
	 * MD5加密
	 */
	public String setMD5(String s) {
		// Returns the digest as lowercase hex, always 32 characters for MD5 when it succeeds.
		StringBuffer hexStr = new StringBuffer();
		try {
			MessageDigest digest = null;
			byte[] bt = null;
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes("UTF-8"));
			bt = digest.digest();
			for (int i = 0; i < bt.length; i++) {
				int bb = 0xFF & bt[i];
				String s1 = Integer.toHexString(bb);
				// Pads single-digit bytes so every byte takes two characters. For example, byte
				// 0x0A gives "a" from toHexString, which becomes "0a".
				if (bb <= 0xF) {
					s1 = "0" + s1;
				}
				hexStr.append(s1);
			}
		} catch (Exception e) {
			// Any exception comes from getInstance, getBytes, update or digest, all before the
			// loop appends anything, so the method then returns an empty string.
			e.printStackTrace();
		}
		return hexStr.toString();

	}

	/*
	 * 通过和服务器端口的得到时间的差
	 */
	public Boolean timeTick() {
		// Sends the client's own epoch seconds as ts, with no diff added.
		String apiUrl = ApplicationSetting.API_URL + "/1.0/ts?";
		String url = apiUrl + "ts=" + (System.currentTimeMillis() / 1000);
		JSONObject jsondata;
		HttpResponse response;
		try {
			// replaceAll treats its arguments as a regex and a replacement, and "\\+" in the
			// replacement yields a literal '+'. So every space becomes '+'.
			url = url.replaceAll(" ", "\\+");
			HttpGet request = new HttpGet(url);
			request.setHeader("Accept-Language", "zh-cn");
			response = mHttp.execute(request);
			// The body is parsed before the status is checked. A non-JSON body throws and lands in
			// the catch, which returns false whatever the status was.
			jsondata = new JSONObject(EntityUtils.toString(
					response.getEntity(), "UTF-8"));
			if (response.getStatusLine().getStatusCode() == 200) {
				// This is the only place diff is set, and every signing method below adds it to
				// the local clock.
				diff = jsondata.getLong("diff");
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public Boolean getKeyAndSecret() {

		String apiUrl = ApplicationSetting.API_URL + "/1.0/auth?";

		String url = apiUrl;

		// The list stays empty, so the POST carries an empty form body.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		URLEncodedUtils.format(params, "UTF-8");

		HttpPost request;
		HttpResponse response;
		try {
			url = url.replaceAll(" ", "\\+");
			request = new HttpPost(url);
			request.setHeader("Accept-Language", "zh-cn");
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = mHttp.execute(request);
			// On status 200 it stores key and secret in UserPreferences, where getAuth and all
			// signing methods read them. If "secret" is missing, key may already be saved when the
			// exception sends the method to false.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jason = new JSONObject(EntityUtils.toString(
						response.getEntity(), "UTF-8"));
				this.userPreferences.saveKey(jason.getString("key"));
				this.userPreferences.saveSecret(jason.getString("secret"));
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * 在获得认证
	 */
	public Boolean getAuth() {
		String apiUrl = ApplicationSetting.API_URL;
		JSONObject jsondata;
		HttpResponse response;

		// When both stored values equal "0", credentials are fetched first. If that fetch fails,
		// no auth request is made.
		if (this.userPreferences.loadKey().equals("0")
				&& this.userPreferences.loadSecret().equals("0")) {
			if (!getKeyAndSecret()) {
				return false;
			}
		}

		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		// The ts is corrected by diff, so it follows the server clock rather than the device
		// clock.
		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = "/1.0/auth?" + "key=" + key + "&ts=" + ts;
		url = url.replaceAll(" ", "\\+");
		// API_URL is not part of the signed string. For example, key "k", ts "100" and secret "s"
		// sign "/1.0/auth?key=k&ts=100&secret=s". The sent URL carries only that string's MD5,
		// never the secret.
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		try {
			HttpGet request = new HttpGet(url);
			request.addHeader("Accept-Language", "zh-cn");
			response = mHttp.execute(request);
			jsondata = new JSONObject(EntityUtils.toString(
					response.getEntity(), "UTF-8"));
			LogUtil.e("结果", "url" + url + ";" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				// On 200 the result is whether the JSON field "ok" equals 1. A missing "ok" field
				// throws and yields false.
				return jsondata.getInt("ok") == 1;
			} else {
				// On any other status it fetches new credentials and returns true if that fetch
				// succeeds. The auth request itself is not repeated.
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

	/********************************************************
	 * 对请求的连接进行数字签名，再次后可直接请求返回数据
	 * 
	 * @param indetity
	 *            传递的功能参数
	 */
	public String postParam(String indetity) {
		// Only builds and logs the signed URL; nothing is sent. For example, indetity "/1.0/user"
		// with key "k", ts "100" and ve "2" signs "/1.0/user?key=k&ts=100&ve=2&secret=…".
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();
		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		LogUtil.e("请求的连接是", url);
		return url;
	}

	public String convertString(String md5Result) {
		// Every character goes through strAfterDo in both branches, so the result equals
		// md5Result.toUpperCase(). For example, "0a9f" becomes "0A9F".
		String strAfterDo = md5Result.toUpperCase();
		String lowerStr = md5Result.toLowerCase();

		StringBuffer value = new StringBuffer(md5Result.length());
		for (int a = 0; a < md5Result.length(); ++a) {
			if (md5Result.charAt(a) == lowerStr.charAt(a))
				value.append(strAfterDo.charAt(a));
			else
				value.append(strAfterDo.charAt(a));
		}

		return value.toString();
	}

	public String[] post11(String indentity, List<BasicNameValuePair> params,String phone,String location) {
		String[] result = new String[2];
		// Here indentity is the full base URL, not a path appended to API_URL.
		String apiUrl = indentity;
		String strTimeStamp = "" + (System.currentTimeMillis() / 1000 + diff);
		// Query with a fixed method name and the diff-corrected timestamp. Unlike the other
		// methods, this URL carries no key, ve or stored secret.
		String newStr = "v=1.0&method=UserRegisterRequest" + "&timestamp="
				+ strTimeStamp
				+ "&bno=YOUR_BNO&bsecret=YOUR_BSECRET";
		newStr = newStr.replaceAll(" ", "\\+");
		// The signature input joins names and values with no separators, bracketed by the same
		// salt at both ends. phone and location enter only this signature, not the query string.
		String mm = "YOUR_SIGN_SALT"
				+ "bno" + "YOUR_BNO" 
				+ "bsecret" + "YOUR_BSECRET" 
				+ "method" +"UserRegisterRequest"
				+ "mobile" + phone
				+ "vs" + "lan"
				+ "usermac" +location
				+ "timestamp" +strTimeStamp
				+ "YOUR_SIGN_SALT";

		// Despite its name, sign holds the complete request URL. The uppercase MD5 of mm is
		// appended as its last parameter.
		String sign = apiUrl + newStr + "&sign=" + convertString(setMD5(mm));
		HttpResponse response;
		String jsondata;
		try {
			System.out.println("edw" + diff);
			HttpPost postrequest = new HttpPost(sign);
			// Uses a fresh local client, allowing 10 seconds to connect and 30 seconds to wait for
			// data.
			HttpClient mHttp = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams(); // 10秒内，连接到服务器失败则提示用户
			int timeoutConnection = 10000; // 从服务器读取数据失败
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 30000;

			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			postrequest.addHeader("Accept-Language", "zh-cn");
			postrequest.setParams(httpParameters);
			postrequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = mHttp.execute(postrequest);
			// 第0个位置存放返回码
			if (response.getStatusLine().getStatusCode() == 200) {
				result[0] = response.getStatusLine().getStatusCode() + "";
			} else {
				result[0] = "400";
			}
			// 第1个位置，存放访问结果
			jsondata = EntityUtils.toString(response.getEntity(), "UTF-8");
			result[1] = jsondata;
		} catch (Exception e) {
			e.printStackTrace();
			// Network, encoding or parsing failures are reported as "500" with the localized text
			// in result[1].
			result[0] = "500";
			result[1] = mContext.getString(R.string.webApi_text_2);

		}
		return result;
	}

	/*********************************************************** 用于Get提交 */

	/*
	 * 根据所提供的方法，对地址签名,本方法为获得查询字符串,可继续添加查询条件，检索条件， 以&方式进行添加
	 */
	public String get(String indetity) {
		// Returns the signed URL only; the caller sends the request.
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		LogUtil.e("请求的地址是", "地址" + url);
		return url;
	}

	public String get(String indetity, String parentId) {
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		// parentId is placed before key, so it becomes part of the signed string as well.
		String url = indetity + "?" + "parentId=" + parentId + "&key=" + key + "&ts="
				+ ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;

		url = apiUrl + url + "&sign=" + setMD5(sign);
		LogUtil.e("TGA", "地址" + url);

		return url;
	}

	public String getByParm(String indetity, String parent) {
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		// parent is inserted raw after "?", so it must already be a query fragment such as
		// "a=1&b=2". Spaces in it become '+' before signing.
		String url = indetity + "?" + parent + "&key=" + key + "&ts=" + ts + "&ve="
				+ ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;

		url = apiUrl + url + "&sign=" + setMD5(sign);
		LogUtil.e("TGA", "地址" + url);

		return url;
	}

	/*
	 * 根据所提供的方法，对地址签名,本方法根据所提供的参数生成查询字符串,可继续添加查询条件， 检索条件，可以&方式进行添加
	 */
	public String getParam(String indetity) {
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		// No "?" is added, so indetity must carry "?" and at least one parameter. Otherwise
		// "&key=" follows the path directly.
		String url = indetity + "&key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		LogUtil.e("请求的地址是", "地址" + url);
		return url;
	}

	public String getParamById(String indetity, String params) {
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();
		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		// Builds the same URL form as getByParm, but prints the result to stdout instead of
		// logging it.
		String url = indetity + "?" + params + "&key=" + key + "&ts=" + ts + "&ve="
				+ ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		System.out.println("地址" + url);
		return url;
	}

	/*************************************************************************************************************
	 * put 连接提交
	 *************************************************************************************************************/
	public String[] put(String indetity) {
		// Signs indetity the same way as get and then sends a PUT with no body.
		String[] result = new String[2];
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		HttpResponse response;
		String jsondata;
		try {
			System.out.println(url);
			HttpPut postrequest = new HttpPut(url);
			HttpClient mHttp = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams(); // 10秒内，连接到服务器失败则提示用户
			int timeoutConnection = 10000; // 从服务器读取数据失败
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 30000; // 默认连接超时、套接字超时
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			postrequest.addHeader("Accept-Language", "zh-cn");
			postrequest.setParams(httpParameters);
			response = mHttp.execute(postrequest);
			// 第0个位置存放返回码
			if (response.getStatusLine().getStatusCode() == 200) {
				result[0] = response.getStatusLine().getStatusCode() + "";
			} else {
				result[0] = "400";
			}
			// 第1个位置，存放访问结果
			jsondata = EntityUtils.toString(response.getEntity(), "UTF-8");
			result[1] = jsondata;
		} catch (Exception e) {
			// Unlike delete, this catch does not print the stack trace; it only fills both slots.
			result[0] = "500";
			result[1] = mContext.getString(R.string.webApi_text_2);

		}
		return result;
	}

	/**
	 * The form body built from params is sent but is not covered by the signature, which spans
	 * only the path and query.
	 */
	public String[] put(String indetity, List<BasicNameValuePair> params) {
		String[] result = new String[2];
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		HttpResponse response;
		String jsondata;
		try {
			System.out.println(url);
			HttpPut postrequest = new HttpPut(url);
			HttpClient mHttp = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams(); // 10秒内，连接到服务器失败则提示用户
			int timeoutConnection = 10000; // 从服务器读取数据失败
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 30000; // 默认连接超时、套接字超时
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			postrequest.addHeader("Accept-Language", "zh-cn");
			postrequest.setParams(httpParameters);
			postrequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = mHttp.execute(postrequest);
			// 第0个位置存放返回码
			if (response.getStatusLine().getStatusCode() == 200) {
				result[0] = response.getStatusLine().getStatusCode() + "";
			} else {
				result[0] = "400";
			}
			// 第1个位置，存放访问结果
			jsondata = EntityUtils.toString(response.getEntity(), "UTF-8");
			result[1] = jsondata;
		} catch (Exception e) {
			result[0] = "500";
			result[1] = mContext.getString(R.string.webApi_text_2);

		}
		return result;
	}

	/*********************************************************** 用于PUT提交 */

	/*
	 * 根据所提供的方法，对地址签名,根据传递过来的参数签名后，返回请求路径
	 */
	public String putparam(String indetity) {
		// Only builds the signed URL; the caller performs the PUT.
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		return url;
	}

	/*
	 * 获得对象,本方法用于请求的方式是Get请求,用于获取数据 Get(String url):直接进行请求数据,请求结果是一条信息的,比如用户信息(可能为空)
	 * 在客户端行过进行相应的判断
	 */

	public String[] get1(String indetity) throws Exception {
		// Exceptions propagate to the caller instead of becoming a "500" result, so callers must
		// catch them.
		String[] result = new String[2];
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		System.out.println(url);

		HttpGet getRequest = new HttpGet(url);
		String jsondata;

		HttpClient mHttp = new DefaultHttpClient();

		HttpParams httpParameters = new BasicHttpParams(); // 10秒内，连接到服务器失败则提示用户
		int timeoutConnection = 10000; // 从服务器读取数据失败
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 30000; // 默认连接超时、套接字超时
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		getRequest.setParams(httpParameters);
		getRequest.addHeader("Accept-Language", "zh-cn");
		// A status other than 200 is still read, and its body is returned with code "400".
		HttpResponse response = mHttp.execute(getRequest);

		if (response.getStatusLine().getStatusCode() == 200) {
			result[0] = response.getStatusLine().getStatusCode() + "";
		} else {
			result[0] = "400";
		}
		// 第1个位置，存放访问结果
		jsondata = EntityUtils.toString(response.getEntity(), "UTF-8");
		result[1] = jsondata;

		return result;
	}

	/*************************************************************************************************************
	 * post 连接提交
	 *************************************************************************************************************/
	public String[] post1(String indetity, List<BasicNameValuePair> params)
			throws Exception {
		// Like get1, network and encoding errors are thrown, not packed into the result array.
		String[] result = new String[2];
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		HttpPost postrequest = new HttpPost(url);
		HttpResponse response;
		String jsondata;
		HttpClient mHttp = new DefaultHttpClient();

		HttpParams httpParameters = new BasicHttpParams(); // 10秒内，连接到服务器失败则提示用户
		int timeoutConnection = 10000; // 从服务器读取数据失败
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 30000; // 默认连接超时、套接字超时
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		postrequest.addHeader("Accept-Language", "zh-cn");
		postrequest.setParams(httpParameters);
		// params travel as a UTF-8 form body; only the query string is signed.
		postrequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		response = mHttp.execute(postrequest);
		// 第0个位置存放返回码
		if (response.getStatusLine().getStatusCode() == 200) {
			result[0] = response.getStatusLine().getStatusCode() + "";
		} else {
			result[0] = "400";
		}
		// 第1个位置，存放访问结果
		jsondata = EntityUtils.toString(response.getEntity(), "UTF-8");
		result[1] = jsondata;
		return result;
	}

	/***************************************************************************************** 用于删除操作 *
	 **********************************************************************************************/
	/*
	 * delete
	 */
	public String[] delete(String indetity) {
		// Sends a DELETE to the signed URL and returns "500" plus the localized text on failure.
		String[] result = new String[2];
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		HttpResponse response;
		String jsondata;
		try {
			System.out.println(url);
			HttpDelete postrequest = new HttpDelete(url);
			HttpClient mHttp = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams(); // 10秒内，连接到服务器失败则提示用户
			int timeoutConnection = 10000; // 从服务器读取数据失败
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 30000; // 默认连接超时、套接字超时
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			postrequest.setParams(httpParameters);
			postrequest.addHeader("Accept-Language", "zh-cn");
			response = mHttp.execute(postrequest);
			// 第0个位置存放返回码
			if (response.getStatusLine().getStatusCode() == 200) {
				result[0] = response.getStatusLine().getStatusCode() + "";
			} else {
				result[0] = "400";
			}
			// 第1个位置，存放访问结果
			jsondata = EntityUtils.toString(response.getEntity(), "UTF-8");
			System.out.println(jsondata);
			result[1] = jsondata;
		} catch (Exception e) {
			result[0] = "500";
			result[1] = mContext.getString(R.string.webApi_text_2);
			e.printStackTrace();

		}
		return result;
	}

	public String delete(String indetity, String param) {
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();
		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		// No "?" is inserted between indetity and param, so param must start with it, as in
		// "?id=5". Otherwise the query would begin at "&key=".
		String url = indetity + param + "&key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		return url;
	}

	public String deleteAnother(String indetity) {
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		// Builds the same URL form as postParam and putparam, without sending anything.
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		String sign = url + "&secret=" + secret;
		url = apiUrl + url + "&sign=" + setMD5(sign);
		return url;
	}

	// 获取特定方法签名需要的信息
	public void postParamData(String indetity) {
		// Stores the signing pieces in fields so a caller can read them through the getters and
		// assemble its own request. The URL built here is only logged.
		String apiUrl = ApplicationSetting.API_URL;
		String key = this.userPreferences.loadKey();
		String secret = this.userPreferences.loadSecret();
		String ve = this.userPreferences.loadVersion();

		String ts = "" + (System.currentTimeMillis() / 1000 + diff);
		String url = indetity + "?" + "key=" + key + "&ts=" + ts + "&ve=" + ve;
		url = url.replaceAll(" ", "\\+");
		this.key = key;
		this.secret = secret;
		this.ts = ts;
		this.ve = ve;
		String sign = url + "&secret=" + secret;
		// The stored sign is the MD5 hex of the path and query plus "&secret=" and the secret.
		// This is the same value that appears as the sign parameter in the logged URL.
		this.sign = setMD5(sign);

		url = apiUrl + url + "&sign=" + setMD5(sign);
		LogUtil.e("请求的连接是", url);
	}

	/**
	 * Returns null until postParamData has run, as do the other getters below.
	 */
	public String getkey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public String getTs() {
		return ts;
	}

	public String getVe() {
		return ve;
	}

	public String getSign() {
		return sign;
	}

}
