/*
 * FrameLayout that only declares a refresh callback contract and a refreshFinish method with an
 * empty body, so its layout and touch handling are those of FrameLayout.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 下拉刷新布局：只有 MyListener（没有界面使用的示例监听）调用的部分。没有界面使用这个布局，
 * 所以它不处理下拉，也没有要收回的提示。
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		/**
		 * 开始刷新，刷新完了要调用 pullToRefreshLayout.refreshFinish
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 刷新结束 */
	public void refreshFinish(int refreshResult) {
	}
}
