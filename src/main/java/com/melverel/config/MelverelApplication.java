/*
 * Configures the process at startup. It tracks activities, initialises JPush and the image loader,
 * publishes the files path and application context as statics, and resumes or stops push based on
 * the saved isLogin flag. After login, setAliasAndTagsNew builds a tag set from the user type and
 * each non-empty community ID. updata then posts the device's registration ID, alias and
 * comma-joined tags to the backend, and on success applies the same alias and tags in JPush. When
 * no registration ID exists yet, updata first clears the alias and tags and calls itself again
 * once that reports success. Activities join the list only through addActivity.
 */
package com.melverel.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Application setup for JPush and ImageLoader. It also keeps a static list of the activities
 * registered and not yet destroyed, so that exit() can finish them all.
 */
public class MelverelApplication extends Application {

	/**
	 * One static list shared across the process. getActivitys returns this live list, not a copy.
	 */
	private static List<Activity> activitys = new LinkedList<Activity>();
	public static String CACHE_DIR = "";
	public static Context AppContext;
	public List<Activity> getActivitys() {
		return activitys;
	}

	public static void addActivity(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * Entries are not removed here. Each one leaves the list later through onActivityDestroyed,
	 * which runs after finish returns, so this loop never changes the list while iterating it.
	 */
	public static void exit() {
		for (Activity activity : activitys) {
			activity.finish();
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// A destroyed activity leaves the list, so the list holds no finished screens.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				activitys.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});

		JPushInterface.init(this);
		// default_pic covers an empty URI, loading and failure. Images are cached both in memory
		// and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_pic)
				.bitmapConfig(Bitmap.Config.ALPHA_8).considerExifParams(true)
				.showImageOnLoading(R.drawable.default_pic) // 加载图片时的图片
				.showImageOnFail(R.drawable.default_pic) // 加载失败的图片
				.cacheInMemory(true).cacheOnDisk(true) // 加载到内存的缓存
				.build();

		// Disk cache is capped at 50 MB and 3000 files, names are MD5 hashes of the URL, and 4
		// threads load images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.diskCacheSize(50 * 1024 * 1024) // 50M
				.threadPoolSize(4)
				.diskCacheFileCount(3000) // 磁盘缓存最多3000个文件
				.writeDebugLogs()
				.build();
		// These statics hold an empty path and null until onCreate reaches this point.
		CACHE_DIR = this.getApplicationContext().getFilesDir().getPath();
		AppContext = getApplicationContext();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);


		//极光推送
		SharedPreferences sp = getSharedPreferences("melverel", MODE_PRIVATE);
		// A missing key reads as "-1", so a device that never logged in is treated as logged out
		// and push is stopped.
		if(sp.getString("isLogin", "-1").equals("1")) {
			if (JPushInterface.isPushStopped(this)) {
				JPushInterface.resumePush(this);
			}
		}else{
			cancleAliasAndTags();
		}
	}

    public void setAliasAndTagsNew(final String user_id, final String commutyId, final String type) {
		LogUtil.e("commutyId","内容"+commutyId);
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		final ApplicationSetting applicationSetting = new ApplicationSetting(this);
		final Set<String> tags = new HashSet<String>();
		tags.add("type_" + type);//类型
		// The user ID is saved locally before any sync takes place.
		applicationSetting.putOneString("pushuser_id", user_id);//本地保存极光时的用户名
		// commutyId must be non-null. Example: type "2" and commutyId "5,,8" split into "5", ""
		// and "8", giving tags type_2, community_5 and community_8, with the empty piece skipped.
		final String[] id = commutyId.split(",");
		if (id != null) {
			for (int i = 0; i < id.length; i++) {
				if (id[i] != null && !id[i].equals("")) {
					// community:社区ID。同时注册多个社区ID，想过滤同社区的用户。
					tags.add("community_" + id[i]);
					LogUtil.e("community", "community_" + id[i]);
				}
			}
		}
		updata(user_id, tags, commutyId, type);
	}
	public void cancleAliasAndTags(){
		JPushInterface.stopPush(this);
	}


	/**
	 * Clears the alias and all tags. Push is stopped only when JPush reports result 0.
	 */
	public void clearAliasAndTags(Context mContext){
		Set<String> tagss = new HashSet<String>();
		JPushInterface.setAliasAndTags(mContext, "", tagss, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				LogUtil.e("下线",""+arg0);
				if(arg0 == 0){
					cancleAliasAndTags();
				}
			}
		});

	}


	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	private void updata(final String user_id, final Set<String> tags, final String commutyId, final String type) {
		String regid = JPushInterface.getRegistrationID(this);
		if(regid != null && !regid.equals("")) {
			// Tags are joined with commas and the trailing comma is cut. For example, {a, b}
			// becomes "a,b," and then "a,b". HashSet order is unspecified, so the order in the
			// string is not fixed.
			String tag = "";
			for (String string : tags) {
				tag = tag + string + ",";
			}
			// An empty tag set leaves tag as the empty string.
			if (tag != null && !tag.equals("")) {
				tag = tag.substring(0, tag.length() - 1);
				LogUtil.e("tag", tag);
			}
			HttpUtils http = new HttpUtils();

			String urlPath = new URLWebApi(MelverelApplication.this).postParam("/1.0/customer/jpushSyn");
			RequestParams parms = new RequestParams();
			parms.addBodyParameter("registration_id", regid);
			parms.addBodyParameter("alias",user_id);
			parms.addBodyParameter("tag", tag);
			http.send(HttpRequest.HttpMethod.POST,
					urlPath,
					parms,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A failed post is re-sent at once with the same arguments, with no
							// delay or attempt limit.
							updata(user_id, tags, commutyId, type);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							LogUtil.e("后台内容", arg0.result.toString());
							LogUtil.e("极光", "更新后台成功");
							// The alias and tags are applied in JPush only after the backend post
							// succeeds.
							JPushInterface.setAliasAndTags(MelverelApplication.this, user_id, tags, new TagAliasCallback() {
								@Override
								public void gotResult(int arg0, String arg1, Set<String> arg2) {
									LogUtil.e("arg0", "" + arg0);
									if (arg0 == 0) {
										LogUtil.e("极光", "更新极光成功");

									} else if (arg0 == 6002) {//设置不成功，重新设置

										// On result 6002 the saved user ID is cleared and
										// registration restarts from setAliasAndTagsNew, which
										// saves the ID again and rebuilds the tags.
										ApplicationSetting applicationSetting = new ApplicationSetting(MelverelApplication.this);
										applicationSetting.putOneString("pushuser_id", "");

										setAliasAndTagsNew(user_id,commutyId,type);
									}
								}
							});
						}
					});
		}else{
			// With no registration ID yet, an empty alias and tag set are applied first. Only a
			// result of 0 triggers another updata; any other result ends the attempt.
			final Set<String> tagss = new HashSet<String>();
			JPushInterface.setAliasAndTags(this, "", tagss, new TagAliasCallback() {
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
					LogUtil.e("第一次更改极光", "arg0= " + arg0);
					if (arg0 == 0) {
						updata(user_id, tags, commutyId, type);
					}
				}
			});
		}
	}
}
