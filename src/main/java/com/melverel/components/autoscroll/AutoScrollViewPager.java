package com.melverel.components.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，到最后一页后（循环时）回到第一页。
 * 可设置手指按住时暂停轮播、在第一页/最后一页继续滑动时的处理方式，以及翻页效果。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 默认轮播间隔，毫秒 */
	public static final int DEFAULT_INTERVAL = 3000;

	/** 滑到边界时不做处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 滑到边界时在第一页和最后一页间循环 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	/** 滑到边界时把滑动交给父视图 */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private float downX = 0;

	private PageTransformer pageTransformer;
	private boolean reverseDrawingOrder;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播，第一次翻页在 interval 之后
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	/**
	 * 停止轮播
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * @param slideBorderMode
	 *            SLIDE_BORDER_MODE_NONE、SLIDE_BORDER_MODE_CYCLE 或 SLIDE_BORDER_MODE_TO_PARENT
	 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/**
	 * @param stopScrollWhenTouch
	 *            true 时手指按住期间暂停轮播，松开后继续
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * 设置翻页效果
	 *
	 * @param reverseDrawingOrder
	 *            true 时后面的页先画
	 * @param transformer
	 *            每次滚动时对每一页调用
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.reverseDrawingOrder = reverseDrawingOrder;
		this.pageTransformer = transformer;
		setChildrenDrawingOrderEnabled(transformer != null && reverseDrawingOrder);
		requestLayout();
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/** 翻到下一页；在最后一页时，循环则跳回第一页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			if (isCycle) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}

		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT || slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			if (action == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			}
			float touchX = ev.getX();
			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int pageCount = adapter == null ? 0 : adapter.getCount();
			// 在第一页往右拉，或在最后一页往左拉
			if ((currentItem == 0 && downX <= touchX) || (currentItem == pageCount - 1 && downX >= touchX)) {
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (action == MotionEvent.ACTION_MOVE && pageCount > 1 && Math.abs(touchX - downX) > 1) {
					setCurrentItem(pageCount - currentItem - 1, false);
					downX = touchX;
				}
				return super.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (pageTransformer != null) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			if (width <= 0) {
				return;
			}
			int scrollX = getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				float transformPos = (float) (child.getLeft() - getPaddingLeft() - scrollX) / width;
				pageTransformer.transformPage(child, transformPos);
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return reverseDrawingOrder ? childCount - 1 - i : i;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口时不再翻页，重新显示时继续
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}
}
