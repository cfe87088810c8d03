/*
 * onCreate reads the extras into maxCount, mode and selected, builds the whole UI in code and
 * starts LoadTask. LoadTask queries MediaStore off the main thread, falls back to scanning
 * Pictures and DCIM when that finds nothing, and hands the list to onImagesLoaded. That method
 * fills images and refreshes the grid. Clicks change selected, which drives both the cell check
 * marks and the commit button text. returnResult sends a copy of selected back and finishes.
 * images and selected are read and written on the main thread, since the background work returns a
 * new list instead of touching them.
 */
package com.renrelin.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从手机里选图片：列出相册（MediaStore）里的图片，查不到时改为扫描存储卡上的 Pictures、DCIM 文件夹。
 * 多选模式下点图片打勾/取消，最多 max_select_count 张，点“完成”返回；单选模式下点一张就返回。
 * <p>
 * extras："max_select_count" 最多几张（默认 9），"select_count_mode" 1 多选 / 0 单选（默认多选），
 * "default_list" 已经选了的图片路径（进来时打上勾），"show_camera" 是否显示拍照（这里不提供拍照）。
 * 返回：RESULT_OK，extra "select_result" 是选中的图片路径列表（ArrayList&lt;String&gt;）。
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	/**
	 * Matched against the lowercased name, so "IMG.JPG" counts.
	 */
	private static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	private int maxCount = 9;
	private int mode = MODE_MULTI;
	/**
	 * Grid order; grid positions index it directly, as the grid has no header.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Keeps click order and no duplicates; it is what gets returned.
	 */
	private ArrayList<String> selected = new ArrayList<String>();

	private TextView btnCommit;
	private TextView tvEmpty;
	private GridView gridView;
	private ImageAdapter adapter;
	private LoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			for (String path : defaults) {
				// Skips nulls, the literal entry "delete" and repeats, so the selection starts
				// without duplicates.
				if (path != null && !"delete".equals(path) && !selected.contains(path)) {
					selected.add(path);
				}
			}
		}

		// buildView creates btnCommit, so it must run before updateCommit.
		setContentView(buildView());
		updateCommit();

		// Started after the views exist, because onPostExecute writes to the adapter and tvEmpty.
		loadTask = new LoadTask(getApplicationContext());
		loadTask.execute();
	}

	private View buildView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏：返回、标题、完成
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF21282C);
		TextView btnBack = new TextView(this);
		btnBack.setText("返回");
		btnBack.setTextColor(Color.WHITE);
		btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnBack.setGravity(Gravity.CENTER);
		btnBack.setPadding(dp(14), 0, dp(14), 0);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		btnCommit = new TextView(this);
		btnCommit.setTextColor(Color.WHITE);
		btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnCommit.setGravity(Gravity.CENTER);
		btnCommit.setPadding(dp(12), dp(6), dp(12), dp(6));
		GradientDrawable commitBg = new GradientDrawable();
		commitBg.setColor(0xFF3DA2FF);
		commitBg.setCornerRadius(dp(3));
		btnCommit.setBackgroundDrawable(commitBg);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is also disabled when empty; this check guards against an empty
				// result as well.
				if (!selected.isEmpty()) {
					returnResult();
				}
			}
		});
		bar.addView(btnBack, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout.LayoutParams commitParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		commitParams.rightMargin = dp(10);
		bar.addView(btnCommit, commitParams);
		// Single mode returns on the first tap, so the commit button is hidden.
		if (mode == MODE_SINGLE) {
			btnCommit.setVisibility(View.GONE);
		}
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout content = new FrameLayout(this);
		gridView = new GridView(this);
		// Three stretched columns; ImageCell.onMeasure makes each cell as tall as it is wide.
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(dp(2));
		gridView.setVerticalSpacing(dp(2));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClick(images.get(position));
			}
		});
		content.addView(gridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tvEmpty = new TextView(this);
		// Shown over the grid until loading finishes, then replaced or hidden in onImagesLoaded.
		tvEmpty.setText("正在读取图片...");
		tvEmpty.setTextColor(0xFF999999);
		tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		content.addView(tvEmpty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** 点了一张图片 */
	private void onImageClick(String path) {
		if (mode == MODE_SINGLE) {
			// Single mode replaces any preselected paths with just this one.
			selected.clear();
			selected.add(path);
			returnResult();
			return;
		}
		if (selected.contains(path)) {
			selected.remove(path);
		} else {
			// At the limit, for example 9 of 9, a toast is shown and nothing changes; removing is
			// always allowed.
			if (selected.size() >= maxCount) {
				ToastUtils.showShort(this, "最多只能选择" + maxCount + "张图片");
				return;
			}
			selected.add(path);
		}
		// Redraws every visible cell so check marks follow selected.
		adapter.notifyDataSetChanged();
		updateCommit();
	}

	private void updateCommit() {
		if (selected.isEmpty()) {
			btnCommit.setText("完成");
			btnCommit.setEnabled(false);
			btnCommit.setAlpha(0.5f);
		} else {
			// For example three picked with maxCount 9 reads "完成(3/9)".
			btnCommit.setText("完成(" + selected.size() + "/" + maxCount + ")");
			btnCommit.setEnabled(true);
			btnCommit.setAlpha(1.0f);
		}
	}

	private void returnResult() {
		Intent data = new Intent();
		// A copy, so the returned list is separate from selected.
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// After cancel(true) AsyncTask skips onPostExecute, so a destroyed activity gets no
			// update.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	private void onImagesLoaded(List<String> result) {
		// Rebuilt from scratch each call, so repeated loads do not stack.
		images.clear();
		// 已选但不在列表里的图片（如刚拍的照片）放在最前面，好取消
		for (String path : selected) {
			// Only preselected files that still exist are shown; missing ones stay selected but
			// are not in the grid.
			if (!result.contains(path) && new File(path).exists()) {
				images.add(path);
			}
		}
		// The loaded list keeps its newest-first order after those extras.
		images.addAll(result);
		adapter.notifyDataSetChanged();
		if (images.isEmpty()) {
			tvEmpty.setText("暂无图片");
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/** 在后台找出手机里的图片，新的在前 */
	private class LoadTask extends AsyncTask<Void, Void, List<String>> {
		private Context context;

		LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> result = queryMediaStore(context);
			// An empty result, whether from no images, missing permission or an error, triggers
			// the folder scan.
			if (result.isEmpty()) {
				result = scanFolders();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Skips the update if the activity is already finishing.
			if (!isFinishing()) {
				onImagesLoaded(result);
			}
		}
	}

	/** 相册里的图片（只要文件还在的） */
	private static List<String> queryMediaStore(Context context) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Rows of size 0 are filtered in the query, and DATE_ADDED DESC puts the newest first.
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE },
					MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					// If the DATA column is absent, every row is skipped.
					String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
					// Records whose file has been deleted are left out.
					if (path != null && new File(path).exists()) {
						result.add(path);
					}
				}
			}
		} catch (Exception e) {
			// 没有读取权限或没有相册时改为扫描文件夹
		} finally {
			if (cursor != null) {
				// Closed in finally, so an exception midway does not leak the cursor.
				cursor.close();
			}
		}
		return result;
	}

	/** 扫描存储卡上的 Pictures 和 DCIM 文件夹 */
	private static List<String> scanFolders() {
		List<File> files = new ArrayList<File>();
		Set<String> seen = new HashSet<String>();
		String[] dirs = { Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM };
		for (String dir : dirs) {
			try {
				// Each folder has its own try, so a failure on one still scans the other.
				scan(Environment.getExternalStoragePublicDirectory(dir), files, seen, 0);
			} catch (Exception e) {
				// 存储卡不可用
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Compares by sign instead of casting to int, since differences above 2^31 ms
				// (about 24.8 days) would flip sign after a cast; newest first.
				long diff = b.lastModified() - a.lastModified();
				return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
			}
		});
		List<String> result = new ArrayList<String>();
		for (File file : files) {
			result.add(file.getAbsolutePath());
		}
		return result;
	}

	private static void scan(File dir, List<File> out, Set<String> seen, int depth) {
		// Depth starts at 0, so the root and four nested levels below it are read and deeper
		// folders are ignored.
		if (dir == null || !dir.isDirectory() || depth > 4) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Folders whose names start with a dot are not entered.
				if (!child.getName().startsWith(".")) {
					scan(child, out, seen, depth + 1);
				}
			} else if (isImage(child.getName()) && child.length() > 0 && seen.add(child.getAbsolutePath())) {
				out.add(child);
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		for (String suffix : IMAGE_SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	private int dp(float value) {
		// Truncates rather than rounds: at density 1.5, dp(3) is 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageCell cell;
			// Reuses the recycled cell when the grid offers one.
			if (convertView instanceof ImageCell) {
				cell = (ImageCell) convertView;
			} else {
				cell = new ImageCell(MultiImageSelectorActivity.this);
			}
			String path = images.get(position);
			// Loads only when the cell's path changes, so notifyDataSetChanged does not reload
			// every thumbnail.
			if (!path.equals(cell.path)) {
				cell.path = path;
				ImageLoader.getInstance().displayImage("file://" + path, cell.image);
			}
			// The indicator shows only in multi mode; the grey mask still follows the selection.
			cell.setChecked(selected.contains(path), mode == MODE_MULTI);
			return cell;
		}
	}

	/** 一格：正方形的缩略图，右上角是勾选标记，选中时蒙一层灰 */
	private class ImageCell extends FrameLayout {
		String path;
		ImageView image;
		View mask;
		TextView check;

		ImageCell(Context context) {
			super(context);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xFFEEEEEE);
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mask = new View(context);
			mask.setBackgroundColor(0x88000000);
			addView(mask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			check = new TextView(context);
			check.setGravity(Gravity.CENTER);
			check.setTextColor(Color.WHITE);
			check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			LayoutParams lp = new LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.RIGHT);
			lp.topMargin = dp(4);
			lp.rightMargin = dp(4);
			addView(check, lp);
		}

		void setChecked(boolean checked, boolean showIndicator) {
			// The dark mask marks selected cells.
			mask.setVisibility(checked ? VISIBLE : GONE);
			check.setVisibility(showIndicator ? VISIBLE : GONE);
			// A new background each call; unchecked cells get a translucent circle with a white
			// ring and no text.
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			if (checked) {
				bg.setColor(0xFF3DA2FF);
				check.setText("✓");
			} else {
				bg.setColor(0x33000000);
				bg.setStroke(dp(1), Color.WHITE);
				check.setText("");
			}
			check.setBackgroundDrawable(bg);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 高度等于宽度
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
