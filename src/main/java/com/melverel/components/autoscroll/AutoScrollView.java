package com.melverel.components.autoscroll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.main.AdActivity;
import com.melverel.ui.entity.AdvertModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoScrollView extends FrameLayout {
	private AutoScrollViewPager viewPager;
	private List<AdvertModel> imageUrls = null;
	/**
	 * Backing list for the adapter, read by position, so it is only rebuilt inside initDate, right
	 * before a new adapter is set.
	 */
	private List<ImageView> imageViewsList = new ArrayList<ImageView>();
	private List<ImageView> dotViewsList =new  ArrayList<ImageView>();
	private MyAutoPagerAdapter pageradapter;
	private LinearLayout dotLayout;
	private Context context;
	/**
	 * Set only by setImageUrls: true for more than one advert, false for exactly one. A null or
	 * empty list keeps the previous value.
	 */
	private Boolean isshowDot=false;
	/**
	 * Only used to derive the bottom margin of each dot.
	 */
	private  int thisheight=50;
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The default of -1 sends no analytics event on tap; only values from 0 to adString.length - 1
	 * pick an event name.
	 */
	private  int index=-1;  //广告页位置 0 = 美容健身 1= 家政服务 2 =家装 3= 居家 4 = 外卖
	 private String[] adString ={"ad_beauty","ad_domestic","ad_homebig","ad_homesmall","ad_takeout"};

	public int getThisheight() {
		return thisheight;
	}
	public void setThisheight(int thisheight) {
		this.thisheight = thisheight;
	}
	public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
        initUi(context);
	}
	
	public AutoScrollView(Context context) {
		this(context, null);
	}
	
	public AutoScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The layout is inflated with attachToRoot true, so findViewById finds the pager and dot row
	 * inside this view. Any setter that delegates to viewPager relies on this having run in the
	 * constructor.
	 */
	private void initUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_autoscroll, this,
				true);
		
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 滑动监听
			 */
			public void onPageSelected(int arg0) {
				// Dot i stands for page i. With dots disabled, initDate leaves dotViewsList empty,
				// so the loop would do nothing anyway.
				if(isshowDot) {
					for (int i = 0; i < dotViewsList.size(); i++) {
						if (i == arg0) {
							((View) dotViewsList.get(i)).setBackgroundResource(R.drawable.point_selected);
						} else {
							((View) dotViewsList.get(i)).setBackgroundResource(R.drawable.point_normal);
						}
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * 滑动状态监听
			 */
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		dotLayout=(LinearLayout) findViewById(R.id.dotLayout);
	}
	
	public List<AdvertModel> getImageUrls() {
		return imageUrls;
	}

	/**
	 * 设置图片URL
	 * 
	 * @param imageUrls
	 */
	public void setImageUrls(List<AdvertModel> imageUrls) {
		this.imageUrls = imageUrls;
		// Example: three adverts turn dots on, one advert turns them off, and null leaves the flag
		// as it was.
		if(imageUrls != null && imageUrls.size()>1){
			isshowDot = true;
		} else if (imageUrls != null && imageUrls.size() == 1) {
			isshowDot = false;
		}
	}
	
	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		// This rebuilds all pages and dots on every call, rather than just resuming a paused
		// pager.
		initDate();
	}
	
	/**
	 * 停止滚动
	 */
	public void stopAutoScroll() {
		viewPager.stopAutoScroll();
	}
	
	/**
	 * 设置两次滚动动画间的间隔时间
	 * 
	 * @param interval
	 *            间隔时间
	 */
	public void setInterva(long interval) {
		viewPager.setInterval(interval);
	}
	
	/**
	 * 设置是否循环播放
	 * 
	 * @param isCycle
	 *            true表示循环播放，false表示非循环播放
	 */
	public void setCycle(boolean isCycle) {
		viewPager.setCycle(isCycle);
	}
	
	/**
	 * 设置滑动到边界时两个viewpager间的切换效果
	 * 
	 * @param slideBorderMode
	 *            {@link AutoScrollViewPager#SLIDE_BORDER_MODE_NONE}
	 *            不处理滑动,{@link AutoScrollViewPager#SLIDE_BORDER_MODE_TO_PARENT} 把滑动事件交给parent
	 *            view处理，{@link AutoScrollViewPager#SLIDE_BORDER_MODE_CYCLE}
	 *            两个pager间循环切换
	 */

	public void setSlideBorderMode(int slideBorderMode) {
		viewPager.setSlideBorderMode(slideBorderMode);
	}
	
	/**
	 * 触摸选中viewpager自动暂停轮播
	 * 
	 * @param stopScrollWhenTouch
	 *            true 停止轮播  false 不停止轮播
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch){
		viewPager.setStopScrollWhenTouch(stopScrollWhenTouch);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// The lists and the dot row are emptied first, so repeated starts do not pile up duplicate
		// pages or dots.
		imageViewsList.clear();
		dotViewsList.clear();
		dotLayout.removeAllViews();
		if (imageUrls == null || imageUrls.size() == 0) {
			// 无数据时放一张空白图片占位
			ImageView imageView = new ImageView(context);
				imageViewsList.add(imageView);
		} else {
			for (int i = 0; i < imageUrls.size(); i++) {
				LogUtil.e("TGA", ""+imageUrls.size());
				final ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The advert is stored as the view's tag so the click handler reads the model from
				// the tapped view instead of capturing the loop index.
				imageView.setTag(imageUrls.get(i));
				ImageLoader.getInstance().displayImage(imageUrls.get(i).getAd_img(), imageView);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						AdvertModel ad=(AdvertModel) v.getTag();
						if(index>=0&&index<adString.length){
							LogUtil.e("adString"+index,adString[index]);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("AdID",ad.getId());//属性参数值
							MobclickAgent.onEvent(context, adString[index], map);
						}
						if(ad.getAd_link().startsWith("https://") || ad.getAd_link().startsWith("http://")){
							Intent intent=new Intent(context,AdActivity.class);
							intent.putExtra("url", ad.getAd_link());
							intent.putExtra("title", ad.getAdv_title());
							context.startActivity(intent);
						}
					}
				});
				imageViewsList.add(imageView);
				if(isshowDot) {
					ImageView dotView = new ImageView(context);

					// 第一个点为选中状态
					if (i == 0) {
						dotView.setBackgroundResource(R.drawable.point_selected);
					} else {
						dotView.setBackgroundResource(R.drawable.point_normal);
					}
					LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The bottom margin scales with thisheight. For the default 50 it is 50*2/11 =
					// 9 using integer division.
					dotParams.setMargins(12, 0, 12, (thisheight*2/11));
					dotLayout.addView(dotView, dotParams);
					dotViewsList.add(dotView);
				}
			}
		}
		// Scrolling is stopped before the adapter is swapped, then restarted over the new page
		// count.
		viewPager.stopAutoScroll();
		pageradapter = new MyAutoPagerAdapter();
		viewPager.setAdapter(pageradapter);
		viewPager.startAutoScroll();
	}
	  /**
	    * Set a {@link PageTransformer} that will be called for each attached page whenever
	    * the scroll position is changed. This allows the application to apply custom property
	    * transformations to each page, overriding the default sliding look and feel.
	    *
	    * @param reverseDrawingOrder true if the supplied PageTransformer requires page views
	    *                            to be drawn from last to first instead of first to last.
	    * @param transformer         PageTransformer that will modify each page's animation properties
	    */
		public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer){
    
   
		    viewPager.setPageTransformer(reverseDrawingOrder, transformer);
	}
	
	class MyAutoPagerAdapter extends PagerAdapter {

		public int getCount() {
			// After initDate this is at least 1, because an empty list still gets the placeholder.
			return imageViewsList.size() ;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself, so an identity comparison is enough.
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt view for this position and returns that same view as the page key.
		 * destroyItem later removes it by that key.
		 */
		public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(imageViewsList.get(position));
				return imageViewsList.get(position);
		}

		public void destroyItem(View container, int position, Object object) {
			 ((ViewPager) container).removeView((View) object);
		}
	}
}
