/*
 * Turns a horizontal scroll view into a left drawer. onMeasure sizes the inner layout's first two
 * children to 70% and 100% of this view's width. onLayout then scrolls past the menu once, so the
 * content shows first. onTouchEvent snaps to fully open or fully closed when a drag ends.
 * menuWidth, set while measuring, is shared by all three steps.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：布局里放一个横向 LinearLayout，其中第一个子视图是菜单，第二个是内容。
 * 菜单宽为本视图的 70%，内容与本视图同宽；一开始菜单收在左边外面，向右拖出菜单，
 * 松手后按拖动的多少完全打开或收回。子视图不是这样排列时，就是普通的横向滚动视图。
 */
public class SlidingMenu extends HorizontalScrollView {

	/** 菜单宽度占本视图宽度的比例 */
	private static final float MENU_RATIO = 0.7f;

	/**
	 * Menu width in pixels, which is also the scroll offset at which the menu is fully hidden. It
	 * stays 0 until a measure pass sees a wrapper and a width above 0.
	 */
	private int menuWidth;
	/**
	 * Set after the first layout that finds a wrapper, so the starting scroll is applied once and
	 * later layouts keep the user's position.
	 */
	private boolean measured;

	public SlidingMenu(Context context) {
		super(context);
		init();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
	}

	/** 菜单和内容所在的横向布局，没有时为 null */
	private ViewGroup getWrapper() {
		// Looked up again on each call, so a layout without a ViewGroup child holding at least two
		// children turns every override back into plain scroll-view behaviour.
		if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
			return null;
		}
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		return wrapper.getChildCount() >= 2 ? wrapper : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup wrapper = getWrapper();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (wrapper != null && width > 0) {
			// Widths must be on the layout params before super.onMeasure so the children are
			// measured at these sizes; e.g. width 1000 gives a 700 px menu and 1000 px content.
			menuWidth = (int) (width * MENU_RATIO);
			View menu = wrapper.getChildAt(0);
			View content = wrapper.getChildAt(1);
			menu.getLayoutParams().width = menuWidth;
			content.getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after super.onLayout so the offset applies to children already placed; an offset of
		// menuWidth puts the content's left edge at this view's left edge.
		if (!measured && getWrapper() != null) {
			// 菜单收起：滚到内容开头
			scrollTo(menuWidth, 0);
			measured = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Only the end of a gesture is handled here; the super call lets the scroll view finish
		// its own drag handling before the snap scroll starts.
		if (measured && getWrapper() != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			super.onTouchEvent(ev);
			// 露出超过一半菜单就打开，否则收回
			if (getScrollX() > menuWidth / 2) {
				// With a 700 px menu, scrollX 400 is above 350, so under half the menu shows and
				// it slides shut to 700; scrollX 200 takes the else branch and opens fully at 0.
				smoothScrollTo(menuWidth, 0);
			} else {
				smoothScrollTo(0, 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
