/*
 * Supplies an ExpandableListView to PullToRefreshBase and answers its top and bottom checks with
 * the shared list helpers. Its inner list subclass sends setEmptyView calls to the outer
 * container, which places the empty view in the refresh area. The container then sets it on the
 * list through setEmptyViewInternal.
 */
package com.renrelin.frame.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.renrelin.frame.pulltorefresh.library.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的ExpandableListView，适配器通过getRefreshableView().setAdapter设置。
 * 
 * 布局中的属性作用于内部的ExpandableListView。
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs go to the inner list, so list attributes in the layout style it.
		ExpandableListView lv = new InternalExpandableListView(context, attrs);
		// 与外层容器区分，布局中的id只属于外层
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// The same first-item test as the plain list, with the collapsed header at position 0.
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible(getRefreshableView());
	}

	/**
	 * 直接对内部列表调用setEmptyView时，空视图也放到刷新区域内
	 */
	class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the container, which later calls setEmptyViewInternal, so there is no
			// loop.
			PullToRefreshExpandableListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reaches the platform setEmptyView, skipping the redirect above.
			super.setEmptyView(emptyView);
		}
	}
}
