/*
 * Settings screen that shows the combined size of three image cache folders and lets the user
 * clear them, check for a new app version, and see the push setting loaded from the server in a
 * toggle. onCreate builds the views, whose setup measures the caches into allsize and the label,
 * then wires the click handlers and requests the push state. Tapping the cache label consults
 * allsize to choose between a notice and a confirm prompt. Clearing runs on a worker thread and
 * reports back through the main-thread handler, which resets the label and closes the dialog.
 * Page-level analytics start in onResume and end in onPause.
 */
package com.melverel.me;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.util.BitmapUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.IntelligentCheckVersion;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingfActivity extends CommonActivity {

	private TextView tvCatch = null;
	private TextView tvPlatform = null;
	private Dialog dialog;
	private ToggleButton toggleButton;
	private URLWebApi webApi;


	private String timeedit = "20160923";
	private String version = "0057";
	/**
	 * Byte total set by getCacheSize and reset to zero by the clearing thread; zero makes a tap on
	 * the cache label show the no-cache notice instead of the clear prompt.
	 */
	private long allsize = 0;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; message 18 is the
	 * one the clearing thread sends when it is done.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 18) {

                tvCatch.setText("0B");
                dialog.dismiss();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		set_Title("设置");
		webApi = new URLWebApi(this);
		initViews();
		initEvents();
		// Every creation sends set=0, and the response decides the toggle's initial state.
		setIsPush(0);
	}


	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// Views are told apart by identity against the fields set in initViews.
		if (v == tvPlatform) {
			new IntelligentCheckVersion(this).checkVersion(true,
					"是否更新新版本？", dialog);
		} else if (v == tvCatch) {
			if (allsize == 0) {
				CustomAlertView.showAlertView(this, "温馨提示", "无图片缓存.", "确定",
						new CustomAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick() {
                            }
                        }, null, null, true);
			} else {
				CustomAlertView.showAlertView(this, "温馨提示", "是否清除图片缓存？",
						"确定", new CustomAlertView.OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
                                dialog.show();
                                // Deletion runs off the main thread; the label and dialog are
                                // updated only through the handler because views may be touched
                                // only on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteFilesByDirectory(new File(FileUtils.getAppImageFilePath(getApplicationContext())));
										deleteFilesByDirectory(new File(BitmapUtil.getMyImageCachePath(getApplicationContext())));
										// 清理ImageLoader的图片缓存
                                        ImageLoader.getInstance().clearDiskCache();
										ImageLoader.getInstance().clearMemoryCache();
										allsize = 0;
                                        handler.sendEmptyMessage(18);
                                    }
								}).start();
							}
                        }, new String[] { "取消" }, null, true);
			}
		}
	}

	private void initEvents() {
		tvPlatform.setOnClickListener(onclick);
		tvCatch.setOnClickListener(onclick);
	}

	private void initViews() {
		tvCatch = (TextView) findViewById(R.id.tv_catch);
		tvPlatform = (TextView) findViewById(R.id.tv_platform);
		toggleButton= (ToggleButton) findViewById(R.id.toggleButton);
		dialog = Tool.createLoadingDialog(this);
		// Same three folders that are measured here: the ImageLoader cache folder, the app image
		// folder and the bitmap cache folder.
		File cacheimageloder = StorageUtils.getCacheDirectory(SettingfActivity.this);
		String myimagecachepath = BitmapUtil.getMyImageCachePath(SettingfActivity.this);
		String filePath = FileUtils.getAppImageFilePath(this);
		tvCatch.setText(getCacheSize(cacheimageloder, new File(filePath),
				new File(myimagecachepath)));
	}


	private void setIsPush(final int set) {
		HttpUtils http = new HttpUtils();
		// The set value travels as a query parameter, for example "set=0".
		String url = webApi.getParamById("/1.0/customer/setIsPush", "set="+set);
		LogUtil.e("url", url);
		dialog.show();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(), SettingfActivity.this, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String resultCode = obj.getJSONObject("result").optString("resultCode");
					JSONObject allJsonObject = obj.optJSONObject("obj");
					// Only result code "0" drives the toggle: checked when is_push is "1",
					// unchecked otherwise, including when obj is missing. Any other code shows the
					// whole response as a toast.
					if (resultCode.equals("0")) {
						if (allJsonObject!= null && allJsonObject.optString("is_push") != null && allJsonObject.optString("is_push").equals("1")) {//0不开启推送  1 开启推送
							toggleButton.setChecked(true);
						}else {
							toggleButton.setChecked(false);
						}
					}else {
						ToastUtils.showShort(SettingfActivity.this,obj.toString());//失败的情况
					}
					// The listener is attached after setChecked, so the programmatic check above
					// does not fire it; each user toggle sends setIsPush(1).
					toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
							setIsPush(1);
						}
					});

				} catch (JSONException e) {
					// Unparsable bodies are shown raw in a toast.
					ToastUtils.showShort(SettingfActivity.this, arg0.result);
				}
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * 取得文件夹大小
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public long getFolderSize(File file) throws Exception {
		// Sums file lengths, recursing into subfolders. Any exception, such as from a folder that
		// cannot be listed, is caught and the total collected so far is returned, so a missing
		// folder counts as zero.
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 将字节数换算成带单位的大小
	 * @param size
	 * @return
	 */
	public static String formatSize(long size) {
		// Zero or negative sizes return "0B" with no space, the same text the handler shows after
		// clearing.
		if (size <= 0) {
			return "0B";
		}
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is the whole part of log base 1024 of size. For 1536 bytes it is 1, so 1536
		// / 1024 = 1.5 and the result is "1.5 KB"; for 500 it is 0, giving "500 B".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " "
				+ units[digitGroups];
	}

    /**
     * Besides returning the formatted total, stores the raw byte count in allsize; an exception
     * yields an empty string and leaves allsize unchanged.
     */
    public String getCacheSize(File... file) {
        long size = 0;
        try {
            for (File f : file) {
                size = size + getFolderSize(f);
            }
			allsize = size;
            return formatSize(size);
        } catch (Exception e) {

        }
        return "";
    }

	/**
	 * 删除文件夹中所有文件
	 * @param directory
	 */
	private void deleteFilesByDirectory(File directory) {
		// Deletes only files, recursing into subfolders, which themselves remain; a null or
		// nonexistent folder is skipped.
		if (directory != null && directory.exists()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				} else {
					item.delete();
				}
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so analytics pair the
        // start and end.
        MobclickAgent.onPageStart("MeSetting");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeSetting");
        MobclickAgent.onPause(this);
    }
}
