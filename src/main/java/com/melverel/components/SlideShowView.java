/*
 * Advertising banner that pages through one image per AdvertModel, with an optional row of
 * indicator dots. Callers set the list with setImageUrls and then call initData, which stops
 * playback, clears the page and dot lists and runs GetListTask. Its onPostExecute builds the pages
 * in changeDate and starts auto-play. Auto-play uses a single-thread scheduler that posts to
 * handler every few seconds, and handler moves to the next page. Dragging stops auto-play and
 * lifting restarts it, while the page change listener keeps currentItem and the dots in step with
 * the visible page.
 */
package com.melverel.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.main.AdActivity;
import com.melverel.ui.entity.AdvertModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <b>广告轮播控件</b> <br/><br/>
 * 用于展示当前轮播图片的样式和效果
 * 
 */
public class SlideShowView extends FrameLayout {

	// 是否处于自动轮播
	private boolean isauto = true;
	// 轮播banner的数据
	private List<AdvertModel> imageUrls = null;

	/**
	 * Pages in display order; the adapter's count and page views come from this list.
	 */
	private List<ImageView> imageViewsList; // 存放图片组件
	/**
	 * One dot per image, in the same order as imageViewsList; stays empty when dots are hidden.
	 */
	private List<View> dotViewsList; // 存放点的组件

	private ViewPager viewPager; // 页卡内容
	/**
	 * Page that auto-play moves on from; written by both handler and onPageSelected.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private float scale = 1.8f; // 描述控件的比例
	/**
	 * Null while stopped; startPlay replaces it and stopPlay shuts it down.
	 */
	private ScheduledExecutorService scheduledExecutorService; // 用于图片的定时轮播

	private LinearLayout dotLayout; // 放置点的LinearLayout
	private static final boolean isAutoPlay = true;
	// 每张图片的停留时间
	private static final int TIME_INTERVAL = 5;

	private MyPagerAdapter pageAdapter;

	// destoryBitmaps中处理的图片数量
	private static final int IMAGE_COUNT = 5;

	/**
	 * Every constructor ends here, so the layout and ViewPager exist as soon as the view is built;
	 * the pages only come later, from initData.
	 */
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initUI(context);
	}

	private Context context;
	public List<AdvertModel> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Has effect only on the next initData call, which rebuilds the pages from this list.
	 */
	public void setImageUrls(List<AdvertModel> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 开启轮播效果，当isfirst为false时，将不会将currentItem设置为0
	 * 
	 * @param isfirst
	 */
	public void startPlay(boolean isfirst) {
		if (isfirst) {
			currentItem = 0;
		}
		// Each call creates a fresh executor, so any earlier one is shut down first.
		stopPlay();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 second, then one every TIME_INTERVAL + 1 = 6 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, TIME_INTERVAL + 1, TimeUnit.SECONDS);
		isauto = true;
	}

	/**
	 * 停止图片轮播
	 */
	public void stopPlay() {
		if (scheduledExecutorService != null) {
			// After shutdown the periodic task is no longer run.
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = null;
		// isauto false marks manual mode, which turns on the wrap-around in the page change
		// listener.
		isauto = false;
	}
	
	/**
	 * 图片轮播任务
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Only sends an empty message; the page change itself runs in handler on the
				// thread that owns it, not on the scheduler thread.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 初始化
	 */
	public void initData() {
		// Stopped first so that no tick runs while the lists are being rebuilt.
		if (scheduledExecutorService != null) {
			stopPlay();
		}
		
		if (imageViewsList == null) {
			imageViewsList = new ArrayList<ImageView>();
		} else {
			imageViewsList.clear();
			if (pageAdapter != null) {
				// The old adapter is told the page list is now empty before the new pages are
				// built.
				pageAdapter.notifyDataSetChanged();
			}
		}
		if (dotViewsList == null) {
			dotViewsList = new ArrayList<View>();
		} else {
			dotViewsList.clear();
		}

		new GetListTask().execute("");
	}

	/**
	 * 加载数据，在子线程中执行
	 * 
	 */
	class GetListTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = true;
			try {
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so changeDate may create and attach views.
			if (result) {
				changeDate();
			}
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void initUI(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);

		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging stops auto-play. Lifting or a cancel restarts it without resetting to
				// the first page.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					SlideShowView.this.stopPlay();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					LogUtil.e("TGA", "lunbo up");
					SlideShowView.this.startPlay(false);
				default:
					break;
				}
				// Returning false lets ViewPager handle the touch itself as well.
				return false;
			}

		});
	}

	/**
	 * 填充控件真实数据
	 */
	private void changeDate() {
		dotLayout.removeAllViews();
		// With no adverts one blank page is added so the adapter still has an item; no dots are
		// made.
		if (imageUrls == null || imageUrls.size() == 0) {
			ImageView view = new ImageView(context);
			imageViewsList.add(view);
		} else {
			for (int i = 0; i < imageUrls.size(); i++) {
				LogUtil.e("TGA",""+ imageUrls.size());
				ImageView view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				// The tag carries the advert to the shared click handler below.
				view.setTag(imageUrls.get(i));
				ImageLoader.getInstance().displayImage(imageUrls.get(i).getAd_img(), view);
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdvertModel model = (AdvertModel) v.getTag();
						// Only http or https links open AdActivity, with the link as "url" and the
						// advert title as "title"; other links do nothing.
						if (model.getAd_link().startsWith("https://")|| model.getAd_link().startsWith("http://")) {
							Intent intent = new Intent(context, AdActivity.class);
							intent.putExtra("url", model.getAd_link());
							intent.putExtra("title", model.getAdv_title());
							context.startActivity(intent);
						}
					}
				});

				imageViewsList.add(view);

				if (isshowDot) {
					// 显示点
					ImageView dotView = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Bottom margin is screen width / 1.5 / 8, e.g. 90 px on a 1080 px screen.
					params.setMargins(18, 0, 12, (int) (DeviceUtil.getScreenWidth(getContext()) / 1.5f / 8f));
					dotLayout.addView(dotView, params);
					dotViewsList.add(dotView);
				}
			}
		}

		// 设置适配器

		pageAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pageAdapter);

		pageAdapter.notifyDataSetChanged();
		
		// startPlay(true) resets currentItem to 0 and starts the ticks.
		startPlay(true);
	}

	// 是否显示点
	private boolean isshowDot = true;

	// 设置是否显示点
	public void setIsshiwDot(boolean isshowDot) {
		this.isshowDot = isshowDot;
	}

	/**
	 * 执行轮动显示的任务
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Wraps around the page count: with 3 pages it goes 0, 1, 2, 0; an empty list leaves
			// currentItem unchanged.
			if (imageViewsList != null && imageViewsList.size() > 0) {	
				currentItem = (currentItem + 1) % imageViewsList.size();
			}
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Page index at the moment the last drag began, used to spot a drag past either end.
		 */
		private int lastvalue = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				// 先获取当前last的值
				lastvalue = viewPager.getCurrentItem();

				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束

				// 手动滑动的时候进行无限滑动
				if (!isauto) {// 如果轮播是手动
					// Manual mode only: a drag that began and ended on the last page jumps to the
					// first, and one that began and ended on page 0 jumps to the last.
					if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1
							&& lastvalue == viewPager.getAdapter().getCount() - 1) {
						viewPager.setCurrentItem(0);
					} else if (viewPager.getCurrentItem() == 0 && lastvalue == 0) {
						viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
					}

					// 同时设置currentItem的值，让未来无论是手动滑动还是自动滑动的时候都保证在正确的位置
					currentItem++;
				}

				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Every page change, from auto-play or a swipe, ends up here, so currentItem follows
			// the visible page.
			currentItem = pos;
			//切换点
			if (isshowDot) {
				for (int i = 0; i < dotViewsList.size(); i++) {
					// The dot whose index matches the page gets point_selected and all others get
					// point_normal.
					if (i == pos) {
						dotViewsList.get(pos).setBackgroundResource(R.drawable.point_selected);
					} else {
						dotViewsList.get(i).setBackgroundResource(R.drawable.point_normal);
					}
				}
			}

		}

	}

	/**
	 * 填充ViewPager页面的适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// The count is read straight from imageViewsList, so the adapter has to be notified
			// whenever that list changes.
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so an identity check is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Detaches the drawable callbacks of the first IMAGE_COUNT page views; it expects
	 * imageViewsList to hold at least IMAGE_COUNT views.
	 */
	private void destoryBitmaps() {

		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
	}

}
