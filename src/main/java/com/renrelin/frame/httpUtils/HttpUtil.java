/*
 * Sends one HTTP or HTTPS request per call to doHttp and returns the status code and full body in
 * an HttpResponse, or null on a non-200 status or any exception. setParam first splits the
 * parameters: strings become a GET query string or multipart text parts, while Bitmap, File and
 * byte[] values are collected for upload as multipart file parts. The body is read by readStream,
 * which reports fractional progress to an optional listener. disconnect runs after every attempt.
 * A cookie prefix taken from Set-Cookie is stored statically and sent with every later request
 * from any instance.
 */
package com.renrelin.frame.httpUtils;

import android.graphics.Bitmap;

import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

/**
 * 从网络上获取数据类
 * 
 */
public class HttpUtil {
	private final String TAG = "HttpUtil";
	private final int CONNECT_TIME_OUT = 5000;// 请求超时
	private HttpURLConnection urlConn = null;
	private InputStream inStream = null;
	private ByteArrayOutputStream dataStream = null;
	private DataOutputStream out = null;
	private HttpParam httpParam = null;
	HttpResponse model = null;
	/**
	 * Static, so one value is shared by all instances until clearSession resets it.
	 */
	private static String sessionId = null;
	private boolean isConnect = false;
	private String end = "\r\n";
	private String twoHyphens = "--";
	/**
	 * Delimits multipart parts; each part opens with "--******" and the body ends with
	 * "--******--".
	 */
	private String boundary = "******";

	/**
	 * 执行请求
	 */
	protected HttpResponse doHttp(HttpParam httpParam) {
		this.httpParam = httpParam;
		StringBuffer paramStr = new StringBuffer();// 请求参数拼接
		HashMap<String, Object> paramDatas = new HashMap<String, Object>();// 保存请求参数值
		// Runs outside the try, so a parameter error here escapes doHttp instead of producing a
		// null result.
		setParam(httpParam, paramStr, paramDatas);
		LogUtil.i(TAG, httpParam.getUrl());
		LogUtil.i(TAG, paramStr.toString());
		model = new HttpResponse();
		model.setUrl(httpParam.getUrl());
		try {
			StringBuffer urlStr = new StringBuffer(httpParam.getUrl());
			//GET 方式,将请求参数拼接URL中
			if ("GET".equals(httpParam.getType())
					&& !StringUtil.isEmpty(paramStr.toString())) {
				// The string parameters are joined with a leading "&", so the given URL is
				// expected to already carry a query.
				urlStr.append("&" + paramStr);
			}
			URL url = new URL(urlStr.toString());
			// This is a JVM-wide system property, so it affects every later connection in the
			// process, not just this one.
			System.setProperty("http.keepAlive", "false");
			String protocol = url.getProtocol();
			
			if(protocol.toLowerCase().equals("https")){
				//支持Https请求
				HttpsURLConnection urlHttpsConnection = (HttpsURLConnection)url.openConnection();
				urlConn = urlHttpsConnection;
			}else{
				urlConn = (HttpURLConnection) url.openConnection();
			}
			// disconnect() only releases streams and the connection when this flag is true, so it
			// is set as soon as the connection is opened.
			isConnect = true;
			
			urlConn.setRequestMethod(httpParam.getType());
			if (HttpUtil.sessionId != null) {
				urlConn.setRequestProperty("Cookie", sessionId);
			}
			urlConn.setConnectTimeout(CONNECT_TIME_OUT);
			urlConn.setRequestProperty("User-Agent", "NetFox");
			urlConn.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply fails the status check below and only its
			// Location header is logged.
			urlConn.setInstanceFollowRedirects(false);
			urlConn.setRequestProperty("Connection", "keep-alive");
			if ("GET".equals(httpParam.getType())) {
				byte[] paramData = paramStr.toString().getBytes("UTF-8");
				urlConn.setRequestProperty("Content-Length",
						String.valueOf(paramData.length));
				urlConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
			} else {// POST上传文件请求
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + boundary);
				BufferedOutputStream bos = new BufferedOutputStream(
						urlConn.getOutputStream(), 8092);
				// paramStr already holds every string field encoded as a complete multipart part,
				// so it goes out first, ahead of the file parts.
				bos.write(paramStr.toString().getBytes());
				Iterator<String> keyIterator = paramDatas.keySet().iterator();
				String fileName = null;
				// Counts only byte[] values, so the first one under key "avatar" is named
				// "avatar1.png" and the next byte[] gets index 2.
				int imageIndex = 0;
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					Object value = paramDatas.get(key);
					if (value instanceof File) {
						fileName = ((File) value).getName();
					} else if (value instanceof byte[]) {
						fileName = key + (++imageIndex) + ".png";
					}
					bos.write((twoHyphens + boundary + end).getBytes());
					bos.write(("Content-Disposition: form-data; name=\"" + key
							+ "\"; filename=\"" + fileName + "\"" + end)
							.getBytes());
					bos.write(("Content-Type: application/octet-stream" + end + end)
							.getBytes());
					int len = 0;
					byte[] buffer = new byte[512];
					InputStream is = null;
					// setParam puts only File or byte[] values into paramDatas, so one branch
					// always sets the stream.
					if (value instanceof File) {
						value = (File) value;
						is = new FileInputStream((File) value);
					} else if (value instanceof byte[]) {
						is = new ByteArrayInputStream((byte[]) value);
					}
					try {
						while ((len = is.read(buffer)) != -1) {
							bos.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					bos.write(end.getBytes());
				}

				bos.write((twoHyphens + boundary + twoHyphens + end).getBytes());
				bos.flush();
				bos.close();
			}
			urlConn.connect();// 请求开始
			String cookieval = urlConn.getHeaderField("Set-Cookie");
			if (cookieval != null) {
				// Keeps the part before the first ";", e.g. "JSESSIONID=abc; Path=/" is stored as
				// "JSESSIONID=abc".
				int separatorIndex = cookieval.indexOf(";");
				HttpUtil.sessionId = separatorIndex >= 0 ? cookieval.substring(0,
						separatorIndex) : cookieval;
			}
			int stateCode = urlConn.getResponseCode();
			model.setStateCode(stateCode);
			// Any status other than 200, including other 2xx codes, yields null, though the status
			// code was already recorded in the response object.
			if (stateCode != HttpURLConnection.HTTP_OK) {
				LogUtil.w(TAG, "请求数据失败:" + httpParam.getUrl() + ",stateCode:"
						+ stateCode);
				LogUtil.w(TAG, "Location:" + urlConn.getHeaderField("Location"));
				LogUtil.w(TAG, urlConn.getResponseMessage());
				return null;
			}
			inStream = urlConn.getInputStream();// 获取服务器响应流
			dataStream = new ByteArrayOutputStream();
			readStream();
			model.setData(dataStream.toByteArray());
		} catch (Exception e) {
			LogUtil.w(TAG, "请求数据失败:" + httpParam.getUrl());
			LogUtil.w(TAG, e);
			return null;
		} finally {
			// Runs on success, on the early null return and after exceptions alike.
			disconnect();
		}

		return model;
	}
	
	private void setParam(HttpParam httpParam, StringBuffer paramStr,
			HashMap<String, Object> paramDatas) {
		HashMap<String, Object> params = httpParam.getParams();
		Iterator<String> keyIterator = params.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			Object value = params.get(key);
			// For GET, {a="1", b="2"} becomes "a=1&b=2", with pairs in the map's iteration order
			// and values not URL-encoded.
			if (value instanceof String) {
				if ("GET".equals(httpParam.getType())) {
					if (paramStr.length() > 0) {
						paramStr.append("&");
					}
					paramStr.append(key + "=" + value);
				} else {
					paramStr.append(twoHyphens
							+ boundary
							+ end
							+ "Content-Disposition: form-data;name=\"" + key
							+ "\"" + end + end + value + end);
				}
			} else {
				if (value instanceof Bitmap) {
					paramDatas.put(key, BitmapUtil.Bitmap2Bytes((Bitmap) value));
				} else if (value instanceof File) {
					paramDatas.put(key, (File) value);
				} else {
					// Any other non-String value is cast to byte[], so it must be one or the cast
					// throws.
					paramDatas.put(key, (byte[]) value);
				}
			}
		}
	}

	/**
	 * 循环将服务器返回数据写入
	 */
	private void readStream() throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		DecimalFormat decimalFormat = new DecimalFormat("0.0");// 进度保留1位小数
		HttpProgessLinstener linstener = httpParam.getLinstener();
		if (linstener != null) {
			linstener.beginProgess();
		}
		// Returns -1 when the length is unknown, and the check below then skips progress updates.
		int fileSize = urlConn.getContentLength();// 取到文件大小
		while ((len = inStream.read(buffer)) != -1) {
			dataStream.write(buffer, 0, len);
			if (linstener != null && fileSize > 0) {
				// Rounds the fraction to one decimal, e.g. 512 of 1024 bytes gives "0.5", which is
				// then parsed to 0.5.
				float progress = StringUtil.toFloat(decimalFormat
						.format((float) dataStream.size() / fileSize));
				linstener.updateProgess(progress);
			}
		}
		dataStream.flush();
		if (linstener != null) {
			linstener.endProgess();
		}
	}

	/**
	 * 关闭数据通道
	 */
	protected void disconnect() {
		if (isConnect) {
			try {
				if (out != null) {
					out.close();
				}
				if (dataStream != null) {
					dataStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}

				// Removes this instance from HttpManage only when all the closes above succeed,
				// because an IOException skips this call.
				HttpManage.remove(this);
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			// Reset even after an IOException, so a second call does nothing.
			isConnect = false;
		}

	}

	public static String getSessionId() {
		return sessionId;
	}

	protected static void clearSession() {
		sessionId = null;
	}

	protected HttpResponse getModel() {
		return model;
	}

	protected HttpParam getHttpParams() {
		return this.httpParam;
	}
}
