/*
 * Shows one row as its content view with the menu strip attached at its right, and slides both
 * left by offset. Every offset change passes through setOffset, which clamps it and lays the
 * children out again; smoothOpen and smoothClose start a Scroller, and computeScroll turns it into
 * a setOffset call on each frame. The constructor links the menu back to this layout for the
 * menu's click check.
 */
package com.melverel.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 列表的一行：原来的内容在前，右侧藏着菜单按钮条。offset 是内容向左移开的距离（0 到菜单宽度），
 * 菜单跟着从右边露出来。position 是这一行在适配器里的位置。
 */
class SwipeMenuLayout extends ViewGroup {

	private static final int ANIM_DURATION = 250;

	private View mContentView;
	private SwipeMenuView mMenuView;
	private int offset;
	private Scroller mScroller;
	private int position;

	SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
		super(context);
		mScroller = new Scroller(context);
		mContentView = contentView;
		mMenuView = menuView;
		mMenuView.setLayout(this);
		addView(mContentView);
		addView(mMenuView);
	}

	View getContentView() {
		return mContentView;
	}

	/** 适配器给了新的内容视图时换上 */
	void setContentView(View contentView) {
		// Index 0 keeps the content below the menu in drawing order; passing the same view again
		// leaves it in place.
		if (contentView != mContentView) {
			removeView(mContentView);
			mContentView = contentView;
			addView(mContentView, 0);
		}
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	int getMenuWidth() {
		return mMenuView.getTotalWidth();
	}

	int getOffset() {
		return offset;
	}

	boolean isOpen() {
		// Needs a positive menu width, so a menu with no buttons never counts as open.
		return getMenuWidth() > 0 && offset >= getMenuWidth();
	}

	/** 把内容移开 x 像素（限制在 0 到菜单宽度之间） */
	void setOffset(int x) {
		// Example: with a 200 px menu, x = 250 gives 200 and x = -30 gives 0; an unchanged value
		// skips the relayout.
		int value = Math.max(0, Math.min(getMenuWidth(), x));
		if (value != offset) {
			offset = value;
			layoutChildren();
			invalidate();
		}
	}

	void smoothOpen() {
		// Stops any running open or close first, so the new scroll starts from where the row is
		// now.
		mScroller.forceFinished(true);
		mScroller.startScroll(offset, 0, getMenuWidth() - offset, 0, ANIM_DURATION);
		postInvalidate();
	}

	void smoothClose() {
		mScroller.forceFinished(true);
		mScroller.startScroll(offset, 0, -offset, 0, ANIM_DURATION);
		postInvalidate();
	}

	void closeImmediately() {
		mScroller.forceFinished(true);
		setOffset(0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Feeds the Scroller's current x into setOffset and asks for another frame until the
			// scroll ends.
			setOffset(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		// Row height follows the content's own layout height, or wrap_content when it has no
		// params.
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
				lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Content shifts left by offset and the menu starts where the content ends; at offset 0
		// the menu sits just past the right edge, out of view.
		mContentView.layout(-offset, 0, width - offset, height);
		mMenuView.layout(width - offset, 0, width - offset + getMenuWidth(), height);
	}
}
