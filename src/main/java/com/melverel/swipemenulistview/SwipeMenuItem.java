/*
 * Plain settings for one menu button, read once when SwipeMenuView builds the button, so the built
 * button and the summed menu width keep the values from that moment.
 */
package com.melverel.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一个按钮：背景、宽度（px）、文字、文字颜色和字号（sp）。
 */
public class SwipeMenuItem {

	private Context mContext;
	private String title;
	private int titleColor = Color.WHITE;
	/**
	 * Applied in sp units, and only when the title is non-empty.
	 */
	private int titleSize = 16;
	private Drawable background;
	/**
	 * Width in pixels; it starts at 0, so an item whose width is never set adds a zero-width
	 * button and nothing to the menu width.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
