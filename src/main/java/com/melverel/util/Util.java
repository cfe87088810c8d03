/*
 * Static helpers for an Android app: PNG encoding of bitmaps, reading the chosen community id and
 * matching it against stored room data, quarter boundary dates built from the current date, status
 * code labels and money formatting. The quarter methods all share zhuanhuan, which maps any month
 * to the last month of its quarter. The instance also holds one location listener through a getter
 * and setter.
 */
package com.melverel.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {



	/**
	 * Encodes losslessly as PNG, so the quality value 100 has no effect; a null bitmap gives null.
	 * When isrecycle is true the bitmap is recycled after compressing, and the caller must not use
	 * it again.
	 */
	public static byte[] bmptobyte(Bitmap bmp, boolean isrecycle) {
		if (bmp == null) {
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		if (isrecycle) {
			bmp.recycle();
		}
		byte[] bs = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bs;
	}
	//判断是本小区还是别的小区
	public static boolean ismyselfCommunity(Context mcontext) {
		boolean isselfcommunity = false;
		// Falls back to "11" when no community has been chosen. Same key and default as
		// getsetcommunity_id.
		String community_id = mcontext.getSharedPreferences("melverelOne",Context.MODE_PRIVATE).getString("settingcommunity_id", "11");
		String roominfo = mcontext.getSharedPreferences("melverel",Context.MODE_PRIVATE).getString("roomInfo", "[]");
		JSONArray array;
		try {
			// roomInfo must hold a JSON object with a "roomInfo" array. The default "[]" is not an
			// object, so it throws, gets caught, and the method returns false.
			array = new JSONObject(roominfo).optJSONArray("roomInfo");
			for(int i=0;array != null && i<array.length();i++){
				// get returns the raw value, so this matches only when the element's community_id
				// is stored as a string equal to the setting.
				if(community_id.equals(array.getJSONObject(i).get("community_id"))){
					isselfcommunity = true;
					break;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isselfcommunity;
	}
	/**
	 * 获得设置的小区id
	 * @param mcontext
	 * @return
	 */
	public static String getsetcommunity_id(Context mcontext) {
		return mcontext.getSharedPreferences("melverelOne",Context.MODE_PRIVATE).getString("settingcommunity_id", "11");
	}

	/**
	 * 获取这一季的结束时间
	 *
	 * @return
	 */
	public static Date getThisJiEnd() {

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// Setting day 1 before the month avoids rollover; for example, the 31st moved into June
		// would become 1 July.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		// Example: in May, zhuanhuan gives June and this line gives 30 June. The time of day is
		// left at the current time.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/**
	 * 获得下季度结束时间
	 *
	 * @return
	 */
	public static Date getnextJiEnd() {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Shifting three months lands in the next quarter, so August (from May) becomes 30
		// September.
		cal.add(Calendar.MONTH, 3);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/**
	 * 获得下季度开始时间
	 *
	 * @return
	 */
	public static Calendar getNextJiFirst() {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		// The quarter's last month plus one is the first month of the next quarter. For example,
		// February goes to March and then April 1, still at the current time of day.
		cal.add(Calendar.MONTH, 1);
		return cal;
	}

	/**
	 * 获得下下季度开始时间
	 *
	 * @return
	 */
	public static Calendar getDoubleNextJiFirst() {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, zhuanhuan(cal.get(Calendar.MONTH)));
		// Four months past the quarter end gives the first month of the quarter after next:
		// February to March to July 1.
		cal.add(Calendar.MONTH, 4);
		return cal;
	}

	// 将月份转换为所在季度的最后一个月
	public static int zhuanhuan(int month) {
		int newmonth = month;
		// Months are 0-based as in Calendar. A value outside 0–11 is returned unchanged.
		switch (month) {
			case 0:
			case 1:
			case 2:
				newmonth = Calendar.MARCH;
				break;
			case 3:
			case 4:
			case 5:
				newmonth = Calendar.JUNE;
				break;
			case 6:
			case 7:
			case 8:
				newmonth = Calendar.SEPTEMBER;
				break;
			case 9:
			case 10:
			case 11:
				newmonth = Calendar.DECEMBER;
				break;
		}
		return newmonth;
	}

	/**
	 * 接口return_state状态码
	 *
	 * @param state     return_state
	 * @param http_text 如果未识别出状态吗，则返回该文本
	 */
	public static String fromstateToText(int state, String http_text) {

		String statetext = http_text;
		// Codes 0 to 6 map to fixed invitation-state labels. Any other code returns http_text as
		// given.
		switch (state) {
			case 0:
				statetext = "待接受";
				break;

			case 1:
				statetext = "已接受";
				break;
			case 2:
				statetext = "已拒绝";
				break;
			case 3:
				statetext = "已过期";
				break;
			case 4:
				statetext = "无效邀请";
				break;
			case 5:
				statetext = "已解除关系";
				break;
			case 6:
				statetext = "到期已解除";
				break;
		}
		return statetext;
	}

	public static String changeFormat(double money) {// 输入money为转换前的金额

		// At most two decimals, and trailing zeros are dropped: 3.0 gives "3", 12.5 gives "12.5",
		// 2.456 gives "2.46".
		DecimalFormat decimalFormat = new DecimalFormat("0.##");

		return decimalFormat.format(money);

	}

	public static int getStatusBarHeight(Context context) {

		int result = 0;

		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

		// getIdentifier returns 0 when the system dimension is absent, so the height stays 0.
		if (resourceId > 0) {

			result = context.getResources().getDimensionPixelSize(resourceId);

		}

		return result;

	}


	public interface notifyLocationListener {
		public void notifyLocation(boolean success, double loclati, double locationlongt);
	}

	/**
	 * Held per Util instance, not statically, and has a public getter and setter.
	 */
	public notifyLocationListener listener;

	public notifyLocationListener getListener() {
		return listener;
	}

	public void setListener(notifyLocationListener listener) {
		this.listener = listener;
	}

}
