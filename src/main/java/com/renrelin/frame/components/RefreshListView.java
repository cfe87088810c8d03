/*
 * ListView that adds a pull-to-refresh header and a load-more footer, both built in code during
 * construction. The header state (done, pull, release, refreshing) is driven by onTouchEvent, but
 * only while the list is at the top and a refresh listener is set; updateHeader maps each state to
 * a header height, spinner and text. Releasing past headerHeight switches to refreshing and calls
 * onRefresh, and the header stays open until onRefreshComplete. The footer state changes only
 * through the show and hide methods. isOver is a flag kept for callers; the view itself never
 * reads it.
 */
package com.renrelin.frame.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;

/**
 * 带下拉刷新头和"加载更多"尾的ListView。
 * 
 * 头：设置了setHeaderRefreshListener后，列表在顶部时下拉超过头的高度再松手，显示"正在刷新..."并回调
 * onRefresh；showHeaderLoading直接显示刷新状态（不回调），onRefreshComplete收起。
 * 尾：showFooterMore显示"点击加载更多"，点击时回调setFooterClickListener设置的监听；
 * showFooterLoading显示"正在加载..."（此时点击无效）；hiddenFooter隐藏。
 * 头和尾在构造时加入列表，所以调用方addHeaderView加入的头位于刷新头之后。
 */
public class RefreshListView extends ListView {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int HEADER_DONE = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_REFRESHING = 3;

	private static final int FOOTER_HIDDEN = 0;
	private static final int FOOTER_MORE = 1;
	private static final int FOOTER_LOADING = 2;

	/** 手指移动距离与头部拉开距离之比 */
	private static final float FRICTION = 2.0f;

	private LinearLayout headerView;
	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerText;
	/**
	 * Full header height, 50dp in pixels. Pulling this far arms a refresh, and the refreshing
	 * state shows the header at this height.
	 */
	private int headerHeight;
	/**
	 * Holds one of the HEADER_ constants; HEADER_PULL and HEADER_RELEASE exist only during a drag.
	 */
	private int headerState = HEADER_DONE;

	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * Holds one of the FOOTER_ constants; only FOOTER_MORE lets a click through to
	 * footerClickListener.
	 */
	private int footerState = FOOTER_HIDDEN;

	private OnRefreshListener headerRefreshListener;
	private View.OnClickListener footerClickListener;
	/** 是否还有更多数据 */
	private boolean isOver = false;

	/**
	 * Y of the touch where the current pull began, or -1 when no pull is being tracked.
	 */
	private float startY = -1;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerHeight = DeviceUtil.dip2px(context, 50);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerText = newText(context);
		headerContent.addView(headerProgress);
		headerContent.addView(headerText);
		// headerContent starts at height 0 and only its height changes later, so the header takes
		// no space while collapsed.
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, so item clicks never report it.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		int pad = DeviceUtil.dip2px(context, 12);
		footerView.setPadding(0, pad, 0, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerText = newText(context);
		footerView.addView(footerProgress);
		footerView.addView(footerText);
		View.OnClickListener footerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerState == FOOTER_MORE && footerClickListener != null) {
					footerClickListener.onClick(v);
				}
			}
		};
		footerView.setOnClickListener(footerClick);
		// The listener is set on both the footer and its text, so a tap on either reaches the
		// FOOTER_MORE check.
		footerText.setOnClickListener(footerClick);
		// The list holds the wrapper, so hiddenFooter only toggles the inner footerView while the
		// list's footer entry stays in place.
		LinearLayout footerWrapper = new LinearLayout(context);
		footerWrapper.addView(footerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerWrapper, null, false);

		// Starts with the header collapsed and the footer hidden.
		updateHeader();
		hiddenFooter();
	}

	private TextView newText(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setPadding(DeviceUtil.dip2px(context, 8), 0, 0, 0);
		return tv;
	}

	/** 设置下拉刷新监听，未设置时不能下拉 */
	public void setHeaderRefreshListener(OnRefreshListener listener) {
		this.headerRefreshListener = listener;
	}

	/** 设置"加载更多"的点击监听 */
	public void setFooterClickListener(View.OnClickListener listener) {
		this.footerClickListener = listener;
	}

	/** 显示刷新头的"正在刷新..."状态，不回调监听 */
	public void showHeaderLoading() {
		headerState = HEADER_REFRESHING;
		updateHeader();
	}

	/** 刷新结束，收起刷新头 */
	public void onRefreshComplete() {
		headerState = HEADER_DONE;
		updateHeader();
	}

	/** 尾部显示"点击加载更多" */
	public void showFooterMore() {
		footerState = FOOTER_MORE;
		footerView.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerText.setText("点击加载更多");
	}

	/** 尾部显示"正在加载..." */
	public void showFooterLoading() {
		footerState = FOOTER_LOADING;
		footerView.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
	}

	/** 隐藏尾部 */
	public void hiddenFooter() {
		footerState = FOOTER_HIDDEN;
		footerView.setVisibility(View.GONE);
	}

	/** 是否还有更多数据（尾部可显示"加载更多"） */
	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Negative heights are clamped to 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void updateHeader() {
		switch (headerState) {
		case HEADER_DONE:
			// Only DONE and REFRESHING set the height here; during PULL and RELEASE, onTouchEvent
			// sets it from the finger distance.
			setHeaderVisibleHeight(0);
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		case HEADER_PULL:
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		case HEADER_RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerText.setText("松开刷新");
			break;
		case HEADER_REFRESHING:
			setHeaderVisibleHeight(headerHeight);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText("正在刷新...");
			break;
		}
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// At top means position 0 is the first visible item and its top has not scrolled above the
		// top padding; an empty list also counts as at top.
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a listener, or while refreshing, touches go straight to ListView and no pull is
		// tracked.
		if (headerRefreshListener == null || headerState == HEADER_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only if the finger went down while the list was at the top.
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches the top in the middle of a drag, the pull starts from the
			// current finger position instead.
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Finger travel is divided by FRICTION. With headerHeight 100px, a 150px drag
				// opens 75px (PULL), and a 200px drag opens 100px (RELEASE).
				int distance = (int) ((ev.getY() - startY) / FRICTION);
				if (distance > 0) {
					setHeaderVisibleHeight(distance);
					headerState = distance >= headerHeight ? HEADER_RELEASE : HEADER_PULL;
					updateHeader();
					// Keeping the selection at 0 and consuming the event holds the list at its top
					// while the header grows, instead of letting it scroll.
					setSelection(0);
					return true;
				} else if (headerState != HEADER_DONE) {
					headerState = HEADER_DONE;
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (headerState == HEADER_RELEASE) {
				headerState = HEADER_REFRESHING;
				updateHeader();
				headerRefreshListener.onRefresh();
				// Turning the release into a cancel keeps ListView from treating the end of the
				// pull as a tap on an item.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (headerState == HEADER_PULL) {
				headerState = HEADER_DONE;
				updateHeader();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
