/*
 * ScrollView that forwards each scroll position change to one optional listener, passing itself
 * and the new and old offsets.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能通知滚动位置的 ScrollView（商品详情页据此调整标题栏透明度）。
 */
public class ScrollViewNew extends ScrollView {

	public interface OnScrollChangedListener {
		/**
		 * @param who
		 *            滚动的视图
		 * @param l
		 *            新的横向位置
		 * @param t
		 *            新的纵向位置
		 * @param oldl
		 *            原来的横向位置
		 * @param oldt
		 *            原来的纵向位置
		 */
		void onScrollChanged(View who, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public ScrollViewNew(Context context) {
		super(context);
	}

	public ScrollViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null stops the forwarding.
	 */
	public void setOnScrollListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener is called after super on every change the view reports, which includes
		// scrolls made in code as well as by touch.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
