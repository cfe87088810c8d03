/*
 * A ScrollView that, once enabled, takes over downward drags that begin while it is scrolled to
 * the top. During such a drag it stretches the RelativeLayout with id hearder to a quarter of the
 * drag distance above its 138dp base height, and reports the raw and scaled distances to
 * ReflushListener. On release it resets the header and calls onreflush if the last stretch
 * exceeded 100 px. When disabled it behaves as a plain ScrollView, and it forwards every scroll
 * change to ScrollViewListener.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;

public class MyScrollView extends ScrollView {
	/**
	 * Pull handling stays off until setEnable(true).
	 */
	private boolean isEnable = false;
	private boolean mIsBeingDragged = false;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionY;
	private int mTouchSlop;
	/**
	 * Set when a move arrives while not at the top; the rest of that gesture is then left to the
	 * ScrollView, even if it returns to the top.
	 */
	private boolean isNormal_scroll = false;
	/**
	 * Set by pullEvent when the stretch exceeds 100 px, and read when the finger lifts.
	 */
	private boolean canReflush = false;

	private ScrollViewListener scrollViewListener = null;
	private ReflushListener reflushListener = null;

	public MyScrollView(Context context) {
		super(context);
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}

	}

	public boolean ismIsBeingDragged() {
		return mIsBeingDragged;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		if (!isEnable) {
			intercepted = false || super.onInterceptTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mIsBeingDragged = false;
				isNormal_scroll = false;
				canReflush = false;
				// The start point is recorded only at the top; the moves below check the top
				// again, so stale values are not used for a pull.
				if (isReadyForPullStart()) {
					final float y = ev.getY();
					final float x = ev.getX();
					mInitialMotionY = y;
					mLastMotionY = y;
					mInitialMotionX = x;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (isReadyForPullStart()) {
					final float y = ev.getY();
					final float x = ev.getX();
					final float diff = y - mInitialMotionY;
					final float oppositeDiff = x - mInitialMotionX;
					final float absDiff = Math.abs(diff);
					// The vertical move must exceed the touch slop and also the horizontal move.
					// With a slop of 8, dy 20 and dx 5 starts a pull, while dy -20 (an upward
					// drag) does not.
					if (absDiff > (float) mTouchSlop
							&& absDiff > Math.abs(oppositeDiff)) {
						if (diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
						}
					}
				}
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				mIsBeingDragged = false;
			}
			// Once a pull starts, the event is intercepted, so child views stop receiving this
			// gesture.
			intercepted = (false || super.onInterceptTouchEvent(ev) || mIsBeingDragged);

		}

		return intercepted;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ontoucn = true;
		if (!isEnable) {
			ontoucn = super.onTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN
					&& ev.getEdgeFlags() != 0) {
				ontoucn = super.onTouchEvent(ev);
			} else {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					canReflush = false;
					isNormal_scroll = false;
					if (isReadyForPullStart()) {
						final float y = ev.getY();
						final float x = ev.getX();
						mInitialMotionY = y;
						mLastMotionY = y;
						mInitialMotionX = x;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Release matters only after a pull: the header goes back to its base height,
					// and a refresh fires if the last stretch passed 100 px.
					if (mIsBeingDragged) {
						mIsBeingDragged = false;
						pullHeaderToZoom(0);
						if (reflushListener != null && canReflush) {
							reflushListener.onreflush();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// After isNormal_scroll is set, every later move in the gesture goes straight
					// to the ScrollView.
					if (isReadyForPullStart() && !isNormal_scroll) {
						final float y = ev.getY();
						final float x = ev.getX();
						final float diff = y - mInitialMotionY;
						final float oppositeDiff = x - mInitialMotionX;
						final float absDiff = Math.abs(diff);
						if (absDiff > (float) mTouchSlop
								&& absDiff > Math.abs(oppositeDiff)) {
							if (diff >= 1f && isReadyForPullStart()) {
								mLastMotionY = y;
								mIsBeingDragged = true;
								// The early return skips super.onTouchEvent, so the content does
								// not scroll while the header stretches.
								pullEvent();
								// the pull is consumed here, the scroll view does not scroll
								return ontoucn;
							}
						}
						// Keeps an ongoing pull tracking moves that fail the test above, such as a
						// small move back up.
						if (mIsBeingDragged) {
							mLastMotionY = y;
							pullEvent();
							return ontoucn;
						}
						break;
					} else {
						isNormal_scroll = true;
						break;
					}
				}
				ontoucn = super.onTouchEvent(ev);
			}
		}
		return ontoucn;
	}

	protected void pullHeaderToZoom(int newScrollValue) {
		if (newScrollValue == 0 && reflushListener != null) {
			reflushListener.onPullDistance(0);
		}
		// A RelativeLayout with this id must exist in the hierarchy, or the cast or
		// getLayoutParams fails.
		RelativeLayout mHeaderContainer = (RelativeLayout) findViewById(R.id.hearder);
		ViewGroup.LayoutParams localLayoutParams = mHeaderContainer
				.getLayoutParams();
		localLayoutParams.height = Math.abs(newScrollValue)
				+ DeviceUtil.dip2px(getContext(), 138);
		mHeaderContainer.setLayoutParams(localLayoutParams);

		if (reflushListener != null) {
			reflushListener.onPullScaleDistance(newScrollValue);
		}
	}

	private void pullEvent() {
		final float initialMotionValue, lastMotionValue;
		initialMotionValue = mInitialMotionY;
		lastMotionValue = mLastMotionY;
		// Only downward travel counts. From y 100 to 500 the travel is 400, so onPullDistance gets
		// 400 and the header grows by 100 px; 100 is not above 100, so canReflush stays false,
		// while a travel of 404 sets it.
		int newScrollValue = (int) (Math.abs(Math.min(initialMotionValue
				- lastMotionValue, 0)) / 4);
		if (reflushListener != null) {
			reflushListener.onPullDistance(Math.abs(Math.min(initialMotionValue
					- lastMotionValue, 0)));
		}
		pullHeaderToZoom(newScrollValue);

		if (Math.abs(newScrollValue) > 100) {
			canReflush = true;
		} else {
			canReflush = false;
		}
	}

	private boolean isReadyForPullStart() {
		// "Top" means no vertical scroll offset at all.
		return getScrollY() == 0;
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public interface ScrollViewListener {
		public void onScrollChanged(View scrollView, int x, int y, int oldx,
				int oldy);
	}

	public void setReflushListener(ReflushListener reflushListener) {
		this.reflushListener = reflushListener;
	}

	public interface ReflushListener {
		public void onreflush();

		public void onPullDistance(float distance);

		public void onPullScaleDistance(int newScrollValue);
	}

}
