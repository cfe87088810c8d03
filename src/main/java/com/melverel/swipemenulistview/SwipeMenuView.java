/*
 * Turns a SwipeMenu into a horizontal row of centred TextView buttons, one per item in list order,
 * and keeps the sum of their widths for SwipeMenuLayout's measuring and clamping. Each button
 * reports its item index to whatever listener is set later.
 */
package com.melverel.swipemenulistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 一行侧滑菜单的按钮条，按 SwipeMenu 里的按钮从左到右排开；点按钮交给 OnSwipeItemClickListener。
 */
class SwipeMenuView extends LinearLayout {

	interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenu mMenu;
	private OnSwipeItemClickListener onItemClickListener;
	private SwipeMenuLayout mLayout;
	/**
	 * Sum of button widths in pixels, used as the menu width.
	 */
	private int totalWidth;

	SwipeMenuView(Context context, SwipeMenu menu) {
		super(context);
		mMenu = menu;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i), i);
		}
	}

	private void addItem(SwipeMenuItem item, final int index) {
		TextView button = new TextView(getContext());
		button.setGravity(Gravity.CENTER);
		if (item.getBackground() != null) {
			button.setBackgroundDrawable(item.getBackground());
		}
		// Colour and size are applied only with a non-empty title, so an item without one gets a
		// button showing just its background.
		if (!TextUtils.isEmpty(item.getTitle())) {
			button.setText(item.getTitle());
			button.setTextColor(item.getTitleColor());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只有菜单完全打开时才算点击
				if (onItemClickListener != null && mLayout != null && mLayout.isOpen()) {
					onItemClickListener.onItemClick(SwipeMenuView.this, mMenu, index);
				}
			}
		});
		addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		// Items are added only from the constructor, so this ends up as the sum of every item's
		// width.
		totalWidth += item.getWidth();
	}

	/** 全部按钮的宽度之和 */
	int getTotalWidth() {
		return totalWidth;
	}

	void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
		onItemClickListener = listener;
	}

	void setLayout(SwipeMenuLayout layout) {
		mLayout = layout;
	}

	SwipeMenuLayout getLayout() {
		return mLayout;
	}
}
