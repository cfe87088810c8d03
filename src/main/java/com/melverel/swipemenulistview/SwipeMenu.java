/*
 * Holds the ordered buttons of one row's swipe menu and the row's adapter view type; SwipeMenuView
 * reads getMenuItems in list order to lay the buttons out from left to right.
 */
package com.melverel.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按钮从左到右排列。viewType 是这一行在适配器里的 getItemViewType，
 * SwipeMenuCreator 可以按它给不同的行建不同的菜单。
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}
}
