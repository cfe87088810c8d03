package com.melverel.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位工具：整个应用共用一个高德定位客户端。
 * startLocation hands each fix to the given listener until stopLocation; callers call
 * stopLocation in their listener once a fix (or a failure) has arrived. A new startLocation
 * replaces the previous listener.
 */
public class LocationUtils {
	private static LocationUtils instance;
	private AMapLocationClient locationClient;
	private AMapLocationListener locationListener;

	private LocationUtils(Context context) {
		locationClient = new AMapLocationClient(context.getApplicationContext());
	}

	public static synchronized LocationUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LocationUtils(context);
		}
		return instance;
	}

	/**
	 * 开始定位，结果交给 listener
	 */
	public void startLocation(AMapLocationListener listener) {
		if (locationListener != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		locationListener = listener;
		locationClient.setLocationListener(listener);
		locationClient.startLocation();
	}

	/**
	 * 停止定位；监听在下次 startLocation 时才被替换，所以可以在回调里调用
	 */
	public void stopLocation() {
		locationClient.stopLocation();
	}
}
