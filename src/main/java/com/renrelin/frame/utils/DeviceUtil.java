/*
 * Stateless static helpers that read device facts through a Context: dp-to-pixel conversion,
 * display metrics, active network state, external storage state and the app's own versionName.
 * Each call queries the system afresh and keeps nothing between calls.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备信息工具类：屏幕尺寸、单位换算、网络与存储卡状态、应用版本
 */
public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	private DeviceUtil() {
	}

	/**
	 * dp转px，四舍五入。例如density为2时，dip2px(context, 10)为20。
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: at density 1.5, 3 dp gives 4.5 + 0.5 =
		// 5 px, while plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕的显示信息（宽高像素、密度）
	 */
	public static DisplayMetrics getScreenPixels(Context context) {
		// A new object each call, so callers may change the result freely.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			// Without a WindowManager it copies the resource metrics instead.
			dm.setTo(context.getResources().getDisplayMetrics());
		}
		return dm;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return getScreenPixels(context).widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		return getScreenPixels(context).heightPixels;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context means no network rather than an exception.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is not yet connected also returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 存储卡是否已挂载且可写
	 */
	public static boolean isSdcardEnable() {
		// Only MEDIA_MOUNTED counts; read-only mounts return false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用的版本名（AndroidManifest中的versionName），取不到时返回""
	 */
	public static String getAppVesionName(Context context) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		// A missing versionName becomes "", but a package lookup failure is thrown to the caller.
		return info.versionName == null ? "" : info.versionName;
	}
}
