/*
 * Checks the server's Android version record against the installed version name, offers a forced
 * (optional "0") or optional ("1") update dialog, and on acceptance downloads the APK and launches
 * the installer. VersionUpdate picks external or internal storage and sets path. startDownload
 * then streams the file on a worker thread and posts messages to handler, which runs on the thread
 * that built this object and drives the progress dialog. The fields path, len and pd are shared
 * between these steps. path must be set before the download ends, because DOWN_END installs from
 * it.
 */
package com.melverel.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentCheckVersion {

	private final String TAG= "CheckVersion";
	/**
	 * Message codes for handler. DOWN_ERROR has no case of its own and falls to the default
	 * branch.
	 */
	private final int DOWN_SHOWDIALOG = 1;//新版本下载提示
	private final int DOWN_BEGIN = 2;//开始下载
	private final int DOWN_PROGRESS = 3;//下载中
	private final int DOWN_END = 4;//下载结束
	private final int DOWN_ERROR = 5;//下载失败弹出
	private Context mContext = null;
	private ProgressDialog pd = null;
	/**
	 * Total download size. The worker sets it from Content-Length, and DOWN_BEGIN clamps it to at
	 * least 1 for use as a divisor.
	 */
	private int len = 0;
	private String path = null;
	private String fileName = "RFSmartlife.apk";
	private int BUFFER_SIZE = 1024;
	/**
	 * 构造器
	 * @param context
	 */
	public IntelligentCheckVersion(Context context){
		mContext = context;
	}

	/**
	 * 检查版本
	 * @param isAlertNewest
	 * @param string
	 * @param dialog
	 * @return
	 */
	public boolean checkVersion(final boolean isAlertNewest, final String string, final Dialog dialog){
		// The request is asynchronous, so the method returns true as soon as it is sent. If the
		// version name cannot be read, the NameNotFoundException is swallowed and no request or
		// dialog happens.
		try {
			final String versionName = DeviceUtil.getAppVesionName(mContext);
			URLWebApi url = new URLWebApi(mContext);
			String urlString = url.getParamById("/1.0/version", "type=android");
			HttpUtils hu = new HttpUtils();
			if(dialog != null){
				dialog.show();
			}
			LogUtil.e("url",urlString);
			hu.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(dialog != null){
						dialog.dismiss();
					}

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(dialog != null){
						dialog.dismiss();
					}
					String jsonString;
					try {
						jsonString = arg0.result;
						JSONObject j = new JSONObject(jsonString);
						JSONObject j1 = j.optJSONObject("result");
						ResultModel resultModel = new ResultModel();
						resultModel.setDatas(j1);
						JSONObject j2 = j.optJSONObject("obj");

						VersionModel model = new VersionModel();
						// An update dialog appears only when resultCode is "0", obj is present and
						// the server version is strictly newer. Otherwise the "latest" toast shows
						// only if isAlertNewest is set.
						if(resultModel.getResultCode().equals("0")){
							if(j2!= null){
								model.setDatas(j2);
								// Uses a numeric, segment-wise compare, so a server "1.10" beats
								// an installed "1.9".
								if(compareVersion(model.getVersion(), versionName)>0){
									final String filePath=model.getApp_url();
									// An optional value other than "0" or "1" shows nothing. With
									// no function list, the simpler dialog is used.
									if(model.getOptional().equals("0")){
										//强制更新
										if(model.getFunc()!=null && model.getFunc().size()>0){
											Tool.createVersionDialog2(mContext, 0, model.getFunc(), model.getVersion(),
													new Tool.OnNewClickListener() {
														@Override
														public void OnAlertViewClick() {
															VersionUpdate(filePath);
														}
													});
										}else{
											Tool.createVersionDialog1(mContext, 0,
													new Tool.OnNewClickListener() {
												@Override
												public void OnAlertViewClick() {
													VersionUpdate(filePath);
												}
											});
										}
									}else if(model.getOptional().equals("1")){
										//可选更新
										if(model.getFunc()!=null && model.getFunc().size()>0){
											Tool.createVersionDialog2(mContext, 1, model.getFunc(), model.getVersion(),
													new Tool.OnNewClickListener() {
														@Override
														public void OnAlertViewClick() {
															VersionUpdate(filePath);
														}
													});
										}else{
											Tool.createVersionDialog1(mContext, 1, new Tool.OnNewClickListener() {
												@Override
												public void OnAlertViewClick() {
													VersionUpdate(filePath);
												}
											});
										}
									}
								}else{
									if(isAlertNewest){
										Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
									}
								}

							}else{
								//不符合版本更新
								if(isAlertNewest){
									Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(mContext, resultModel.getResultMessage(), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return true;
	}
	/**
	 * Only fills tvText; no download is offered. It uses plain string equality rather than
	 * compareVersion, so any difference, older or newer, shows the server version.
	 */
	public void getVersion(final Context mContext,  final TextView tvText) {
		try {
			final String versionName = DeviceUtil.getAppVesionName(mContext);
			URLWebApi url = new URLWebApi(mContext);
			String urlString = url.getParamById("/1.0/version", "type=android");
			HttpUtils hu = new HttpUtils();
			hu.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					LogUtil.e(""+arg0.getExceptionCode(), "加载版本失败");

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String jsonString;
					try {
						jsonString = arg0.result.toString();
						JSONObject j = new JSONObject(jsonString);
						JSONObject j1 = new JSONObject();
						j1 = j.optJSONObject("result");
						ResultModel resultModel = new ResultModel();
						resultModel.setDatas(j1);
						JSONObject j2 = new JSONObject();
						// getJSONObject throws when obj is missing, and that ends in the catch
						// below as a toast with the exception message.
						j2 = j.getJSONObject("obj");

						VersionModel model = new VersionModel();
						if(resultModel.getResultCode().equals("0")){
							if(j2!= null){
								model.setDatas(j2);
								if(model.getVersion().equals(versionName)){
									tvText.setText("已是最新版本");
								}else{
									tvText.setText(model.getVersion()+"版本");

								}

							}
						}else{
							Toast.makeText(mContext, j1.optString("resultMessage"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e1) {

						Toast.makeText(mContext, e1.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

					}


				}
			});
		} catch (PackageManager.NameNotFoundException e) {

		}

	}

	/**
	 * Does the same storage choice as VersionUpdate, but closes the clicked dialog first.
	 */
	private class VersionUpdateListener implements DialogInterface.OnClickListener{
		String url = null;
		/**
		 * 下载链接
		 * @param url
		 */
		public VersionUpdateListener(String url){
			this.url = url;
		}
		@Override
		public void onClick(DialogInterface dial, int arg1) {
			dial.dismiss();
			if(DeviceUtil.isSdcardEnable()){//存在sdcard的处理项
				path = FileUtils.getAppDownLoadFilePath(mContext) + "/" + fileName;
				startDownload(url, 1);
			}else{
				StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		    	int blockSize = stat.getBlockSize();
		    	int availableBlocks = stat.getAvailableBlocks();
		    	// Multiplying as long avoids int overflow on large partitions. Example: 4096-byte
		    	// blocks × 2000 free gives 8,192,000 bytes, above the 5 MiB (5,242,880) threshold,
		    	// so the download starts.
		    	long total = (long) blockSize * availableBlocks;
		    	path = mContext.getFilesDir().getPath() + "/" + fileName;
		    	if(total > 1024 * 1024 * 5){
					startDownload(url, 2);
				}else{
					Toast.makeText(mContext, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！", Toast.LENGTH_LONG).show();
				}
			}



		}
    }

	private void VersionUpdate(String url){

		// External storage writes to the app download folder. Otherwise internal storage is used,
		// but only with more than 5 MiB free. path is set first in both cases so DOWN_END can find
		// the file.
		if(DeviceUtil.isSdcardEnable()){//存在sdcard的处理项
			path = FileUtils.getAppDownLoadFilePath(mContext) + "/" + fileName;
			startDownload(url, 1);
		}else{
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			int blockSize = stat.getBlockSize();
			int availableBlocks = stat.getAvailableBlocks();
			long total = (long) blockSize * availableBlocks;
			path = mContext.getFilesDir().getPath() + "/" + fileName;
			if(total > 1024 * 1024 * 5){
				startDownload(url, 2);
			}else{
				Toast.makeText(mContext, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 开始下载
	 * @param downUrl
	 * @param flag 1 有Sdcard下载，2，无sdcard下载
	 */
    private void startDownload(final String downUrl, final int flag){
    	// Messages go to handler, so all dialog work runs on its thread, not on this worker
    	// thread.
    	final Handler handler = this.handler;
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			InputStream is = null;
    			HttpURLConnection conn = null;
    			BufferedInputStream bis = null;
    			FileOutputStream fos = null;
    			BufferedOutputStream bos = null;
    			LogUtil.i(TAG, "version update url = " + downUrl);
    			try {
    				FileUtils.createAppDownLoadFile(mContext);
    				// Sent before connecting, so the "connecting" dialog appears before the
    				// DOWN_BEGIN and progress messages. One handler keeps them in send order.
    				showProgressDialog();
    				URL url = new URL(downUrl);
    				conn = (HttpURLConnection) url.openConnection();
    				conn.setConnectTimeout(100000);
    				conn.setRequestProperty("Connection", "close");
    				conn.connect();
    				is = conn.getInputStream();
    				int status = conn.getResponseCode();
    				len = 0;
    				if(len <=0) {
    					// getContentLength is -1 when the server sends no length, and DOWN_BEGIN
    					// turns that into 1.
    					len = conn.getContentLength();
    				}
    				updateMax(len);
    				LogUtil.i(TAG, "contentLength: " + len);
    				// Only a 200 response writes the file and sends DOWN_END. Any exception sends
    				// DOWN_ERROR instead.
    				if(status == HttpURLConnection.HTTP_OK) {
    					byte[] data = new byte[1024];
    					int readLen = 0;
    					int readCount = 0;
    					int readNum = 0;
    					bis = new BufferedInputStream(is, BUFFER_SIZE);
    					if(flag == 1){
    						fos = new FileOutputStream(path);
    					}else if(flag == 2){
    						// Writes into the app files directory under fileName, the same place
    						// VersionUpdate put into path for this case.
    						fos = mContext.openFileOutput(fileName,	Context.MODE_WORLD_READABLE);
    					}
    					bos = new BufferedOutputStream(fos, BUFFER_SIZE);
    					while((readLen = bis.read(data)) != -1){
    						readCount++;
    						bos.write(data, 0, readLen);
    						readNum += readLen;
    						// Progress is posted every fifth read of up to 1024 bytes, about every
    						// 5 KB, so the handler is not flooded.
    						if(readCount % 5 == 0){//5次更新一次
    							updateProgress(readNum);
    						}
    					}
    					bos.flush();
    					fos.flush();
    					if(is != null) {
    						is.close();
    					}
    					if(bis != null) {
    						bis.close();
    					}
    					if(fos != null) {
    						fos.close();
    					}
    					if(bos != null) {
    						bos.close();
    					}
    					if(conn != null) {
    						conn.disconnect();
    					}
    					handler.sendEmptyMessage(DOWN_END);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    				LogUtil.i(TAG, e.getMessage());
    				handler.sendEmptyMessage(DOWN_ERROR);
    			}finally {
    				// Closes everything again whatever the outcome. Errors from streams already
    				// closed are only logged.
    				try {
    					if(is != null) {
    						is.close();
    					}
    					if(bis != null) {
    						bis.close();
    					}
    					if(fos != null) {
    						fos.close();
    					}
    					if(bos != null) {
    						bos.close();
    					}
    					if(conn != null) {
    						conn.disconnect();
    					}
    				} catch (Exception e) {
    					LogUtil.w(TAG, "close catch Exception", e);
    				}
    			}
    		}
    	}
    	).start();
    }

    private void showProgressDialog(){
    	handler.sendEmptyMessage(DOWN_SHOWDIALOG);
    }
    private void updateMax(int len){
    	Message msg = new Message();
    	msg.what = DOWN_BEGIN;
    	msg.obj = len;
    	handler.sendMessage(msg);
    }
    private void updateProgress(int readNum){
    	Message msg = new Message();
    	msg.what = DOWN_PROGRESS;
    	msg.obj = readNum;
    	handler.sendMessage(msg);
    }

    /**
     * Built with the looper of the constructing thread, so the object must be created on a looper
     * thread such as the main one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
    			case DOWN_SHOWDIALOG:
    				initProgress();
    				break;
    			case DOWN_BEGIN:
    				// Replaces the "connecting" dialog with a horizontal progress dialog whose
    				// maximum is the byte count.
    				len = (Integer) msg.obj;
    				if(len < 1){
    					len = 1;
    				}
    				if(pd != null && pd.isShowing()){
    					DialogUtil.dismiss(pd);
    				}
    				pd = DialogUtil.showHoriDialog(mContext,"版本下载", "");
    				pd.setCancelable(false);
    				pd.setMax(len);

    				break;
    			case DOWN_PROGRESS:
    				int curNum =  (Integer) msg.obj;
    				// Used only for the log. Example: 51,200 of 102,400 bytes gives 50. The bar
    				// itself takes raw byte counts against the maximum set in DOWN_BEGIN.
    				int percent = curNum * 100 / len ;
    				LogUtil.i(TAG, curNum + ";" + len + "; " + percent +"%");
    				pd.setProgress(curNum);
    				break;
    			case DOWN_END:
    				if(pd != null && pd.isShowing()){
    					DialogUtil.dismiss(pd);
    				}
    				IntentUtil.installApk(mContext, new File(path));
    				break;
    			default:
    				if(pd != null && pd.isShowing()){
    					DialogUtil.dismiss(pd);
    				}
    				Toast.makeText(mContext, "版本更新异常，请检测网络后重试！", Toast.LENGTH_SHORT).show();
    				break;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage() + "");
			}
			return false;
		}
    });

    private void initProgress() {
    	pd = DialogUtil.showDialog(mContext, "版本下载", "正在连接...");
    	pd.setCancelable(false);
    }

    /**
     * Compares dot-separated segments left to right. A missing segment counts as "0", so "2.0"
     * equals "2". A segment that does not parse as a number is compared as text, so "1.0b" beats
     * "1.0a". Only the sign of the result is used.
     */
    private int compareVersion(String a, String b){
    	String[] pa = a.split("\\.");
    	String[] pb = b.split("\\.");
    	for(int i = 0; i < Math.max(pa.length, pb.length); i++){
    		String x = i < pa.length ? pa[i].trim() : "0";
    		String y = i < pb.length ? pb[i].trim() : "0";
    		int c;
    		try {
    			c = Long.valueOf(x).compareTo(Long.valueOf(y));
    		} catch (NumberFormatException e) {
    			c = x.compareTo(y);
    		}
    		if(c != 0){
    			return c;
    		}
    	}
    	return 0;
    }
}
