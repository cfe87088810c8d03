package com.pelvenor.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pelvenor.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel (drum) picker: shows a few items of a {@link WheelViewAdapter} stacked vertically with the
 * current item in the middle band. Dragging scrolls the items, a fling keeps them turning, and
 * when the wheel stops it settles so that one item sits exactly in the band. Tapping an item
 * above or below the band turns the wheel to it.
 * <p>
 * Listeners: {@link OnWheelChangedListener} whenever the current item changes (also while
 * scrolling).
 */
public class WheelView extends View {

	/** Default count of visible items */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Default item height in dp, used until the items have been measured */
	private static final int DEF_ITEM_HEIGHT_DP = 36;
	/** Duration of the settling and tap scrolls, in ms */
	private static final int SCROLL_DURATION = 400;
	/** Delay between two animation steps, in ms */
	private static final int FRAME_DELAY = 16;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;

	private WheelViewAdapter viewAdapter;
	/** Holds the item views from firstItem on; drawn shifted so currentItem is in the band */
	private LinearLayout itemsLayout;
	private int firstItem;
	private boolean itemsDirty = true;

	/** How far the items are moved from their rest position, in px (positive = down) */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isJustifying;
	private Scroller scroller;
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Handler animationHandler = new Handler(Looper.getMainLooper());

	private Paint linePaint = new Paint();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		int[] shadowColors = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
	}

	/**
	 * Sets the adapter that supplies the items. The current item is kept when it still exists,
	 * otherwise it goes to the last item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateItems();
	}

	/** Sets how many items are shown at once (odd numbers keep the band in the middle). */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		invalidateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at index the current one at once, without animation. Out-of-range indexes
	 * are clamped. Changing listeners are told when the item really changes.
	 */
	public void setCurrentItem(int index) {
		stopScrolling();
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	/** Moves the current item and tells the changing listeners; does not touch the offset. */
	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count <= 0) {
			currentItem = 0;
			itemsDirty = true;
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			itemsDirty = true;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	/** The adapter's data changed: rebuild the items and measure again. */
	private void invalidateItems() {
		int count = getItemsCount();
		if (currentItem >= count) {
			changeCurrentItem(count - 1);
		}
		scrollingOffset = 0;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	/**
	 * Fills itemsLayout with the views from half a screen (plus one) above the current item to half
	 * a screen (plus one) below it; places before the first and after the last item get empty
	 * views.
	 */
	private void buildItems() {
		itemsLayout.removeAllViews();
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		int lastItem = currentItem + half;
		int count = getItemsCount();
		for (int i = firstItem; i <= lastItem; i++) {
			View view = null;
			if (viewAdapter != null) {
				if (i >= 0 && i < count) {
					view = viewAdapter.getItem(i, null, itemsLayout);
				} else {
					view = viewAdapter.getEmptyItem(null, itemsLayout);
				}
			}
			if (view == null) {
				view = new View(getContext());
				view.setMinimumHeight(itemHeight > 0 ? itemHeight : dp(DEF_ITEM_HEIGHT_DP));
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemsDirty = false;
	}

	/** Measures itemsLayout for the given width and works out the item height. */
	private void measureItems(int width) {
		if (itemsDirty) {
			buildItems();
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int maxHeight = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			if (i >= -firstItem && i + firstItem < getItemsCount()) {
				// real items decide the height; empty ones only when there are none
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}
		if (maxHeight == 0 && itemsLayout.getChildCount() > 0) {
			maxHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		itemHeight = maxHeight > 0 ? maxHeight : dp(DEF_ITEM_HEIGHT_DP);
		// give every row the same height so the offsets line up
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			if (child.getMeasuredHeight() != itemHeight) {
				child.setMinimumHeight(itemHeight);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				lp.height = itemHeight;
			}
		}
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
			measureItems(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
		} else {
			measureItems(0);
			width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
			measureItems(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (itemsDirty || itemsLayout.getMeasuredWidth() != width) {
			measureItems(width);
		}
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());

		int bandTop = (getHeight() - itemHeight) / 2;
		if (getItemsCount() > 0) {
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
					- getPaddingBottom());
			int top = bandTop - (currentItem - firstItem) * itemHeight + scrollingOffset;
			canvas.translate(getPaddingLeft(), top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}

		// fade out the items above and below the band
		int shadowHeight = Math.max(0, bandTop);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);

		// the band of the current item
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandTop + itemHeight, getWidth(), bandTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// keep a scroll view around from taking the drag
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			// a drag that ended without a fling settles here
			if (isScrollingPerformed && scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				animationHandler.removeCallbacks(animationStep);
				isJustifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
			scheduleAnimation();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (isScrollingPerformed || itemHeight <= 0) {
				return true;
			}
			float offset = e.getY() - getHeight() / 2f;
			int items = Math.round(offset / itemHeight);
			int index = currentItem + items;
			if (index >= 0 && index < getItemsCount() && items != 0) {
				scroll(items);
			}
			return true;
		}
	};

	/**
	 * Turns the wheel by the given count of items (positive = down the list) with animation.
	 */
	private void scroll(int items) {
		startScrolling();
		scroller.forceFinished(true);
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, -items * itemHeight - scrollingOffset, SCROLL_DURATION);
		scheduleAnimation();
	}

	/**
	 * Moves the items by delta px. Whenever the items have moved past half an item the current
	 * item changes; at the first and last item the wheel goes at most one item beyond.
	 */
	private void doScroll(int delta) {
		if (itemHeight <= 0) {
			return;
		}
		scrollingOffset += delta;
		int count = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (pos < 0) {
			pos = 0;
		} else if (pos >= itemsCount) {
			pos = itemsCount - 1;
		}
		count = currentItem - pos;
		if (count != 0) {
			scrollingOffset -= count * itemHeight;
			changeCurrentItem(pos);
		}
		// no more than one item of empty space past the ends
		if (currentItem == 0 && scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
			stopFling();
		} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
			stopFling();
		}
		invalidate();
	}

	/** Ends a running fling so that the wheel settles at once. */
	private void stopFling() {
		if (!scroller.isFinished() && !isJustifying) {
			scroller.forceFinished(true);
		}
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	/** Settles the wheel so the current item sits in the band, then ends the scroll. */
	private void justify() {
		if (scrollingOffset != 0 && itemHeight > 0) {
			lastScrollY = 0;
			isJustifying = true;
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			scheduleAnimation();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		isScrollingPerformed = false;
		invalidate();
	}

	/** Stops any animation and drops the offset, without listener calls for the scroll. */
	private void stopScrolling() {
		scroller.forceFinished(true);
		animationHandler.removeCallbacks(animationStep);
		isJustifying = false;
		isScrollingPerformed = false;
	}

	private void scheduleAnimation() {
		animationHandler.removeCallbacks(animationStep);
		animationHandler.postDelayed(animationStep, FRAME_DELAY);
	}

	private Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				scheduleAnimation();
			} else if (isJustifying) {
				// settled: drop the rounding rest
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		animationHandler.removeCallbacks(animationStep);
		super.onDetachedFromWindow();
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}
}
