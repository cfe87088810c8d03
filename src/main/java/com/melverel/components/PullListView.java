/*
 * List that starts with pull refresh on and load more off, and routes the parent's single
 * XListView listener to separate refresh and load-more listeners, each called only if set. The
 * remaining methods are thin names over the parent's enable, stop and footer calls.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;

import com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.melverel.swipemenulistview.pulltorefresh.RefreshTime;

/**
 * 下拉刷新、点“查看更多”或上拉加载更多的列表（周边商家列表）。
 * 列表头占第 0 行，OnItemClickListener 的 position 比数据位置大 1。
 * 一开始可以刷新、不显示“查看更多”；页面按返回的数据调用 setHasMore / setNoMore。
 */
public class PullListView extends PullToRefreshSwipeMenuListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	private OnRefreshListener onRefreshListener;
	private OnGetMoreListener onGetMoreListener;

	public PullListView(Context context) {
		super(context);
		init();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPullRefreshEnable(true);
		setPullLoadEnable(false);
		// Only this one parent listener is installed; the setters below only replace the targets
		// it forwards to, so listeners can be swapped at any time.
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (onGetMoreListener != null) {
					onGetMoreListener.onGetMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		onGetMoreListener = listener;
	}

	/**
	 * 能否下拉刷新
	 */
	public void setCanRefresh(boolean canRefresh) {
		setPullRefreshEnable(canRefresh);
	}

	/**
	 * 刷新结束：收起列表头，记下更新时间
	 */
	public void refreshComplete() {
		// The stored time from RefreshTime is handed to the parent before the refresh is stopped.
		setRefreshTime(RefreshTime.getRefreshTime(getContext()));
		stopRefresh();
	}

	/**
	 * 加载更多结束
	 */
	public void getMoreComplete() {
		stopLoadMore();
	}

	/**
	 * 没有更多了：列表尾显示“没有更多了”
	 */
	public void setNoMore() {
		showNoMore();
	}

	/**
	 * 还有更多：列表尾显示“查看更多”
	 */
	public void setHasMore() {
		// Turning pull load on is what brings the footer back; setFooterViewGone turns it off
		// again.
		setPullLoadEnable(true);
	}

	/**
	 * 隐藏列表尾
	 */
	public void setFooterViewGone() {
		setPullLoadEnable(false);
	}
}
