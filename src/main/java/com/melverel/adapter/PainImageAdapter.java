/*
 * Backs an image-picking grid of up to totalsize local file paths, where a trailing "delete"
 * sentinel entry is drawn as an add button instead of a picture. changeDatas is the one place that
 * sets the list, and it keeps the sentinel in step with the limit; each row's delete button
 * removes a path and goes back through it. The add button hides the keyboard and opens a
 * SelectPopWindow. Its two buttons launch either a multi-image selector or the camera through the
 * host Activity's startActivityForResult, so the results arrive in that Activity, not here.
 */
package com.melverel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrelin.frame.utils.FileUtils;
import com.renrelin.multi_image_selector.MultiImageSelectorActivity;
import com.melverel.R;
import com.melverel.components.SelectPopWindow;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PainImageAdapter extends BaseAdapter {
	private List<String> list;
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Upper bound on real images; the constructor always overwrites this default of 9.
	 */
	private int totalsize = 9;
	/**
	 * Set just before the camera is launched, so the host Activity can read the pending photo's
	 * file through getCarmeraPath once the result arrives; it is null after a failed launch.
	 */
	private String carmeraPath;
	private SelectPopWindow selectPopWindow;

	public String getCarmeraPath() {
		return carmeraPath;
	}

	public int getTotalsize() {
		return totalsize;
	}

	public PainImageAdapter(Activity Context, int totalsize1) {
		this.mContext = Context;
		this.totalsize = totalsize1;
		mInflater = LayoutInflater.from(mContext);

		selectPopWindow = new SelectPopWindow(mContext);
		selectPopWindow.setListener(new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_popup_view_icon: // 选择本地图片
					Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
					intent.putExtra("show_camera", false);
					intent.putExtra("max_select_count", totalsize);
					intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
					// The sentinel is stripped from the shared list itself, so the selector gets
					// only real paths; the cast below requires the list handed to changeDatas to
					// be an ArrayList.
					if (list != null) {
						if (list.contains("delete")) {
							list.remove("delete");
						}
						ArrayList<String> copypath = (ArrayList<String>) list;
						intent.putStringArrayListExtra("default_list", copypath);
					}
					mContext.startActivityForResult(intent, ApplicationSetting.PICK_FROM_FILE);
					break;
				case R.id.btn_popup_change_icon: // 拍照

					// When storage is not mounted, the early return also skips the dismiss at the
					// end, so the popup stays open.
					if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						ToastUtils.showShort(mContext, "SD card不可用");
						return;
					} else {
						// 使用intent调用系统提供的相机功能
						Intent cameraintent = new Intent();
						// 设置action
						cameraintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						carmeraPath = FileUtils.getAppImageFilePath(mContext);
						// Each shot is named by the current millisecond time, so successive shots
						// do not overwrite one another in the app image directory.
						carmeraPath = carmeraPath + "/" + System.currentTimeMillis() + ".png";
						File file = new File(carmeraPath);
						// 转换路径
						Uri urifile = Uri.fromFile(file);
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, urifile);
						try {
							cameraintent.putExtra("return-data", true);
							// 调用startActivityForResult
							mContext.startActivityForResult(cameraintent, ApplicationSetting.PICK_FROM_CAMERA);
						} catch (Exception e) {
							e.printStackTrace();
							// Clearing the path tells the host that no photo is pending.
							carmeraPath = null;
							ToastUtils.showShort(mContext, "无法打开相机");
						}
					}
					break;
				}
				selectPopWindow.dismiss();

			}
		});
	}

	public int getCount() {
		// Zero until changeDatas has been called once.
		return list == null ? 0 : list.size();
	}

	/**
	 * Mutates the caller's list and keeps it by reference: any existing sentinel is removed, then
	 * one is appended only while there is room. With totalsize 9, eight paths become nine entries
	 * ending in "delete", while nine paths stay as they are, so the add button disappears at the
	 * limit. datas must not be null.
	 */
	public void changeDatas(List<String> datas) {
		if (datas.contains("delete")) {
			datas.remove("delete");
			if (datas.size() < totalsize) {
				datas.add("delete");
			}
		} else {
			if (datas.size() < totalsize) {
				datas.add("delete");
			}
		}
		list = datas;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
			holder.Img = (ImageView) convertView.findViewById(R.id.image);
			holder.ImgDelete = (ImageButton) convertView.findViewById(R.id.imageDelete);
			holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
			holder.linearButton = (LinearLayout) convertView.findViewById(R.id.linearButton);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String iamgepath = list.get(position);
		if (!iamgepath.equals("delete")) {
			holder.Img.setVisibility(View.VISIBLE);
			holder.ImgDelete.setVisibility(View.VISIBLE);
			// The row's current position is stored on the button, so the listener removes the
			// right entry even after the view is recycled for another row.
			holder.ImgDelete.setTag(position);
			holder.linearButton.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("file://" + iamgepath, holder.Img);
			holder.ImgDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv) {
					int index = (Integer) vv.getTag();
					list.remove(index);
					// Going through changeDatas restores the sentinel and refreshes the grid; for
					// example, deleting one of nine paths brings the add button back.
					changeDatas(list);
				}
			});
		} else {
			// Sentinel row: the picture and delete button are hidden and only the add button
			// shows.
			holder.Img.setVisibility(View.GONE);
			holder.ImgDelete.setVisibility(View.GONE);
			holder.linearButton.setVisibility(View.VISIBLE);
			holder.imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先关闭键盘
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// 弹出操作框
					selectPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

				}
			});
		}

		return convertView;
	}

	private class Holder {
		public ImageView Img;
		public ImageButton ImgDelete;
		public LinearLayout linearButton;
		public ImageButton imageButton;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
