/*
 * Supplies a ListView to PullToRefreshBase and answers its top and bottom checks with the shared
 * list helpers. setAdapter and setOnItemClickListener pass straight through to the inner list. The
 * inner subclass sends setEmptyView calls to the container, which places the view in the refresh
 * area and sets it on the list through setEmptyViewInternal.
 */
package com.renrelin.frame.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrelin.frame.pulltorefresh.library.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的ListView。
 * 
 * 布局中的属性（分割线、选择器等）作用于内部的ListView。刷新头是列表的第一个头视图，
 * 所以OnItemClickListener收到的position比数据下标大1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs go to the inner list, so list attributes in the layout style it.
		ListView lv = new InternalListView(context, attrs);
		// 与外层容器区分，布局中的id只属于外层
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready when the list is empty or its first row is fully visible; the collapsed header
		// does not count.
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Ready when the list is empty or its last row is within the bottom padding.
		return isLastItemVisible(getRefreshableView());
	}

	/**
	 * 设置内部ListView的适配器
	 */
	public void setAdapter(ListAdapter adapter) {
		// The refresh header is already in place, so it stays first in front of the adapter's
		// rows.
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 设置内部ListView的行点击监听，position包含刷新头（数据下标 + 1）
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Example: the first data row arrives as position 1, so use list.get(position - 1).
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 直接对内部列表调用setEmptyView时，空视图也放到刷新区域内
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the container, which later calls setEmptyViewInternal, so there is no
			// loop.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reaches the platform ListView.setEmptyView, skipping the redirect above.
			super.setEmptyView(emptyView);
		}
	}
}
