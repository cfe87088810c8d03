/*
 * Extends the swipe-menu pull list and changes only how it is measured. When any ancestor is a
 * ScrollView, the height spec is replaced so the list measures all its rows and the outer view
 * does the scrolling.
 */
package com.melverel.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView;

/**
 * 可下拉刷新、上拉加载更多的列表（用 setPullRefreshEnable / setPullLoadEnable 打开或关闭）。
 * 放在 ScrollView 里时（如商品详情页的评价列表）按全部内容撑开高度，由外面的 ScrollView 滚动。
 */
public class XListView extends PullToRefreshSwipeMenuListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInScrollView()) {
			// Integer.MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec can hold. With
			// AT_MOST, the list takes the full height of its rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean isInScrollView() {
		ViewParent parent = getParent();
		while (parent != null) {
			// Every ancestor is checked, not just the direct parent, so a list nested in layouts
			// inside a ScrollView is still expanded.
			if (parent instanceof ScrollView) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}
}
