/*
 * Collects UI and device helpers: a per-instance ProgressDialog and Toast bound to the given
 * context, plus static helpers for input checks, text highlighting, URL encoding, service and
 * metadata lookup, unit conversion and custom dialogs. The dialog builders inflate a layout, wire
 * the button callbacks, size the window to 80% of the display width and show it before returning,
 * so callers get a dialog that is already visible. Builders that read the window manager cast the
 * context to Activity, so they need an Activity context.
 */
package com.melverel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.components.LoadingDialog;
import com.pelvenor.address.City;
import com.pelvenor.address.County;
import com.pelvenor.address.Province;
import com.pelvenor.demo.CityPickerDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {

	/**
	 * Context for the progress dialog, toasts and the input-method lookup.
	 */
	Context mcoContext;
	Toast toast;
	ProgressDialog progressDialog;

	/**
	 * Built once per Tool and reused by showProgressDialog. The back key dismisses it, and
	 * returning false leaves the key unconsumed so the dialog's default back handling still runs.
	 */
	public Tool(Context context) {
		mcoContext = context;
		progressDialog = new ProgressDialog(mcoContext);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * progressDialog
	 */
	public void showProgressDialog(Boolean isShow, String message) {
		if (isShow) {
			progressDialog.setMessage(message);
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * 验证手机号码
	 */
	public static boolean isCellphone(String phone) {
		// matches() needs the whole string to fit: a 1 followed by exactly ten digits, 11
		// characters. For example, 13800000000 passes while 1380000000 and +8613800000000 fail,
		// and a null phone throws NullPointerException.
		final Pattern pattern = Pattern.compile("1[0-9]{10}");
		final Matcher matcher = pattern.matcher(phone);

		return matcher.matches();
	}

	/**
	 * collapse soft-keyboard Method
	 */
	public void collapseSoftInputMethod(EditText editText) {
		// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
		InputMethodManager imm = (InputMethodManager) mcoContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static boolean IsVehiclenumber(String strnum) {
		// 判断车牌号
		final Pattern pattern = Pattern
				.compile("^[一-龥]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_一-龥]$");

		final Matcher matcher_num = pattern.matcher(strnum);
		return matcher_num.matches();
	}

	/* 自定义Toast显示方法 */
	public void showMessage(String msg) {
		if (toast != null) {
			toast.setText(msg);
		} else {
			Toast.makeText(mcoContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将指定的字符串种变色
	 * 
	 * @param text
	 *            显示文本内容
	 * @param light
	 *            变色部分
	 * @param color
	 *            变色颜色
	 * @return
	 */
	public static SpannableString setLightTextView(String text, String light,
			int color) {

		Log.i("text:", text);
		Log.i("light:", light);
		Log.i("color:", color + "");

		// Matching runs over the spannable itself, so start and end are offsets into text; e.g.
		// text abcab with light ab gets spans 0-2 and 3-5.
		SpannableString s = new SpannableString(text);
		// light is matched as literal text, so regex metacharacters have no special meaning.
		// Every match gets its own colour span.
		Pattern p = Pattern.compile(Pattern.quote(light));
		Matcher m = p.matcher(s);
		while (m.find()) {
			int start = m.start(); // 获取搜索关键字开始的位置
			int end = m.end(); // 获取搜索关键字结束的地方
			Log.i("start-end", start + "-" + end);
			s.setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // color
														// 为你需要设置的颜色
		}
		return s;

	}

	/**
	 * 
	 * @param value
	 *            待转换成utf-8的值
	 * @return 转换过的UTF-8的值
	 */
	public static String convertToUTF8(String value) {
		// The single-argument URLEncoder.encode uses the platform default charset, which is UTF-8
		// on Android, and form encoding. For example, a b becomes a+b and 中 becomes %E4%B8%AD,
		// while null gives an empty string.
		return value != null ? URLEncoder.encode(value) : "";
	}

	/**
	 * @param context
	 * @param serviceName
	 *            是包名+服务的类名（例如：com.example.TestService）
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are examined and only their class names are compared,
		// so serviceName must be the full class name; the first match returns true.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(50);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			ComponentName serviceCMP = runningServiceInfo.service;
			String service = serviceCMP.getClassName();
			if (service.equals(serviceName)) {
				isRunning = true;
				return isRunning;
			}
		}
		return isRunning;
	}

	public static String getChannel(Context context) {
		String channel = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads a string meta-data entry of the application; if the entry is absent or the
			// package lookup fails, DefaultChannel is returned.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (channel == null) {
			channel = "DefaultChannel";
		}
		return channel;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp（取整）
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context, float pxValue) {
		// The cast truncates toward zero, e.g. 100 px at density 3.0 gives 33.33 and returns 33.
		int value = (int) (pxValue / context.getResources().getDisplayMetrics().density);
		return value;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// applyDimension multiplies by density and the cast truncates, e.g. 130 dp at density 2.75
		// gives 357.5 and returns 357.
		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
		return value;
	}

	/**
	 * 将px值转换为sp值（取整），按用户的字体大小设置
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(Context context, float pxValue) {
		// scaledDensity includes the user's font scale, e.g. 48 px with scaledDensity 3.3 gives
		// 14.5 and returns 14.
		int value = (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity);
		return value;
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				spValue, context.getResources().getDisplayMetrics());
		return value;
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {
		Dialog loadingDialog = null;
		loadingDialog = new LoadingDialog(context);
		// Only outside-touch cancelling is turned off, so back-key cancelling stays at the
		// dialog's default.
		loadingDialog.setCanceledOnTouchOutside(false);
		return loadingDialog;
	}

	/*
	 * 得到能返回的自定义的progressDialog
	 */
	public static Dialog createLoadingDialogCanCancle(Context context) {
		Dialog loadingDialog = null;
		loadingDialog = new LoadingDialog(context);
		// Unlike createLoadingDialog, both the back key and an outside touch close this one.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		return loadingDialog;
	}

	public interface OnAlertViewClickListener {
		void OnChoiceClick(int choice);
	}

	/**
	 * 得到自定义的AlertDialog
	 *
	 * @param context
	 * @param clicklistenner
	 * @return
	 */
	public static Dialog createExitDialog(Context context,
			final OnAlertViewClickListener clicklistenner) {
		// Confirm reports choice 1 and then dismisses; cancel only dismisses, so the listener sees
		// no event for a cancel.
		final Dialog dialog = new Dialog(context, R.style.alertView);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.exit_customdialog, null);
		Button confirmBtn = (Button) dialogview.findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) dialogview.findViewById(R.id.cancel_btn);

		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicklistenner.OnChoiceClick(1);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogview);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Width is 80% of the display width, e.g. 1080 px becomes 864; the height keeps the
		// window's existing attribute.
		p.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(p);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static CityPickerDialog showAddressDialog(Context context,
			List<Province> list,
			com.pelvenor.demo.CityPickerDialog.onCityPickedListener listener) {
		// This overload passes null for province, city and county, while the overload below
		// forwards the caller's values.
		CityPickerDialog dialog = new CityPickerDialog((Activity) context, list,
				null, null, null, listener);
		dialog.show();
		return dialog;
	}

	public static CityPickerDialog showAddressDialog(Context context,
			List<Province> list, Province provincesname, City cityname,
			County countyname,
			com.pelvenor.demo.CityPickerDialog.onCityPickedListener listener) {
		CityPickerDialog dialog = new CityPickerDialog((Activity) context, list,
				provincesname, cityname, countyname, listener);
		dialog.show();
		return dialog;
	}

	/**
	 * 版本更新的提示框
	 *
	 * @param context
	 * @param from
	 * @param positiveListener
	 * @return
	 */
	public static Dialog createVersionDialog1(Context context, int from,
			final OnNewClickListener positiveListener) {
		final Dialog dialog = new Dialog(context, R.style.alertView1);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.version_dialog, null);
		Button confirmBtn = (Button) dialogview.findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) dialogview.findViewById(R.id.cancel_btn);
		// With from 1, confirm_btn is hidden and cancel_btn gets a fixed 130 dp width with zero
		// weight, so the single remaining button no longer shares the row by weight.
		if (from == 1) {
			confirmBtn.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelBtn
					.getLayoutParams();
			params.width = Tool.dip2px(context, 130);
			params.weight = 0;
			cancelBtn.setLayoutParams(params);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only cancel_btn reaches the listener, which runs before the dismiss; confirm_btn
				// just closes the dialog.
				positiveListener.OnAlertViewClick();

				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogview);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(p);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// With from 1, every key event, back included, is consumed and outside touches are off, so
		// cancel_btn is the only way to close the dialog.
		if (from == 1) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
		}
		return dialog;
	}

	/**
	 * 显示版本信息的提示框
	 *
	 * @param context
	 * @param from
	 * @param positiveListener
	 * @return
	 */
	public static Dialog createVersionDialog2(Context context, int from,
			ArrayList<String> text, String name,
			final OnNewClickListener positiveListener) {
		final Dialog dialog = new Dialog(context, R.style.alertView2);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.version_text_dialog, null);
		Button confirmBtn = (Button) dialogview.findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) dialogview.findViewById(R.id.cancel_btn);
		ScrollView svTv = (ScrollView) dialogview.findViewById(R.id.svTv);
		TextView tvName = (TextView) dialogview.findViewById(R.id.tvName);
		LinearLayout llText = (LinearLayout) dialogview
				.findViewById(R.id.llText);
		// Clears the inflated container before adding one dotted TextView per entry.
		llText.removeAllViews();
		tvName.setText("Andriod" + name + "正式版本更新大全:");
		// Joins all entries without separators, only for the length test below.
		String list = "";
		for (int i = 0; i < text.size(); i++) {
			TextView tview = new TextView(context);
			tview.setText(text.get(i));
			tview.setTextColor(context.getResources().getColor(
					R.color.tv_common));

			Drawable drawable = context.getResources().getDrawable(
					R.drawable.dot_blue);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tview.setCompoundDrawables(drawable, null, null, null);// 画在左边
			tview.setCompoundDrawablePadding(10);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = DeviceUtil.dip2px(context, 4);
			params.gravity = Gravity.CENTER_VERTICAL;
			llText.addView(tview, params);
			if (list.equals("")) {
				list = text.get(i);
			} else {
				list += text.get(i);
			}
		}
		if (from == 1) {
			confirmBtn.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelBtn
					.getLayoutParams();
			params.width = Tool.dip2px(context, 130);
			cancelBtn.setLayoutParams(params);
			params.weight = 0;
		}

		LogUtil.e("text", text.size() + "");
		// Caps the scroll area at 160 dp when the joined text exceeds 200 characters or there are
		// five or more entries. For example, three entries of 80 characters (240 in total) are
		// capped, and so are five entries of 10 characters.
		if (list.length() > 200 || text.size() >= 5) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) svTv
					.getLayoutParams();
			params.height = Tool.dip2px(context, 160);
			svTv.setLayoutParams(params);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveListener.OnAlertViewClick();
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogview);
		Window dialogWindow = dialog.getWindow();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(p);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (from == 1) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
		}
		return dialog;
	}

	public interface OnNewClickListener {
		void OnAlertViewClick();
	}
}
