/*
 * Builds a full-screen image viewer in code. onCreate reads the URL list and start index from the
 * intent, stacks a ViewPager and a counter TextView in a black FrameLayout, and installs an
 * adapter. The adapter creates a PhotoView per page, loads it through the shared ImageLoader, and
 * cancels the load when the page is destroyed. Page changes update the counter, and a single tap
 * on any image finishes the activity.
 */
package com.melverel.photoview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 看大图：黑底全屏，左右滑动切换图片，图片可缩放，顶部显示“第几张/共几张”，单击图片关闭。
 * extras："image_urls" 图片地址列表（ArrayList&lt;String&gt;），"image_index" 一开始显示第几张（从 0 起）。
 */
public class ViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	private TextView tvIndex;
	private List<String> imageUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A List is accepted with entries turned into strings via toString and nulls dropped; a
		// String[] is copied as is. Any other extra, or none, leaves the list empty.
		Object extra = getIntent().getSerializableExtra("image_urls");
		if (extra instanceof List) {
			for (Object url : (List<?>) extra) {
				if (url != null) {
					imageUrls.add(url.toString());
				}
			}
		} else if (extra instanceof String[]) {
			for (String url : (String[]) extra) {
				imageUrls.add(url);
			}
		}
		int index = getIntent().getIntExtra("image_index", 0);
		// Out-of-range indexes fall back to the first image. For example, index 5 with 3 URLs
		// shows 1/3, and an empty list shows 暂无图片.
		if (index < 0 || index >= imageUrls.size()) {
			index = 0;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mViewPager = new ViewPager(this);
		root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tvIndex = new TextView(this);
		tvIndex.setTextColor(Color.WHITE);
		tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// 16 dp becomes pixels for this screen, e.g. 32 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics());
		tvIndex.setPadding(padding, padding, padding, padding);
		// It is added after the pager, so FrameLayout draws the counter on top of the images.
		root.addView(tvIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The counter is set directly, so it is correct even if no page-change callback fires for
		// the starting item.
		mViewPager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		if (imageUrls.isEmpty()) {
			tvIndex.setText("暂无图片");
		} else {
			tvIndex.setText((position + 1) + "/" + imageUrls.size());
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// PhotoView turns a confirmed single tap into performClick, so this runs on a single
			// tap but not on a double-tap zoom.
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Loading is asynchronous; PhotoView resets its matrices whenever the drawable
			// arrives, so the image appears fit-centred.
			ImageLoader.getInstance().displayImage(imageUrls.get(position), photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Cancelling stops a still-running load from being delivered to a view that has left
			// the pager.
			ImageLoader.getInstance().cancelDisplayTask((android.widget.ImageView) view);
			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its PhotoView itself, as returned by instantiateItem.
			return view == object;
		}
	}
}
