/*
 * Pages a ViewPager forward on a timer driven by one delayed main-thread message. startAutoScroll
 * queues the message, each delivery moves one page and queues the next, and stopAutoScroll removes
 * it. isAutoScroll gates every delivery. isStopByTouch records a pause caused by a finger, so
 * lifting it restarts the timer without restarting one the caller stopped. Detaching drops the
 * queued message but keeps isAutoScroll, so attaching again resumes.
 */
package com.melverel.components.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，到最后一页后（循环时）回到第一页。
 * 可设置手指按住时暂停轮播。没有调用者设置边界滑动方式和翻页效果，这两项不做处理。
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

	private boolean isAutoScroll = false;
	/**
	 * True only between a touch-down that paused an active carousel and the matching up or cancel.
	 */
	private boolean isStopByTouch = false;

	/**
	 * Bound to the main looper, so page changes run on the UI thread whichever thread sends the
	 * message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message reschedules itself even when scrollOnce does nothing, such as with one
			// page or on the last page without cycling.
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

	/** 不做处理（见类说明） */
	public void setSlideBorderMode(int slideBorderMode) {
	}

	/**
	 * @param stopScrollWhenTouch
	 *            true 时手指按住期间暂停轮播，松开后继续
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/** 不做处理（见类说明） */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Clearing first keeps at most one pending message, so repeated starts or an attach while
		// running never speed up the paging.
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
		// With 3 pages on item 2, next is 3, so a cycling pager jumps to item 0 without animation
		// and a non-cycling one stays on item 2.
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
		// Checked in dispatchTouchEvent, before any child can consume the event, so the pause
		// applies wherever the finger lands.
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				// The restart waits a full interval from the release, not the time that was left
				// before the touch.
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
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
