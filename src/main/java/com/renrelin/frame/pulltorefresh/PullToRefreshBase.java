/*
 * Builds a vertical layout: a header, a frame wrapping the view from createRefreshableView, and a
 * footer. A ListView instead carries the header as its first list header. onInterceptTouchEvent
 * decides whether a vertical move is a pull. onTouchEvent then feeds the distance to pullEvent,
 * which sizes the header or footer and switches state between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. Releasing past the threshold, or calling setRefreshing, goes through
 * setState, which updates the LoadingLayout and posts the listener call to the main handler. Both
 * touch methods ignore events while REFRESHING, so callers must call onRefreshComplete to collapse
 * the header and allow the next pull.
 */
package com.renrelin.frame.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.library.EmptyViewMethodAccessor;
import com.renrelin.frame.utils.DeviceUtil;

/**
 * 下拉刷新、上拉加载的容器：一个纵向LinearLayout，中间是可刷新的视图（T，由子类创建），
 * 顶部是刷新头，底部是加载尾。
 * 
 * 视图在顶部时下拉（Mode允许从顶部刷新），或在底部时上拉（Mode允许从底部刷新），拉开的距离超过头（尾）
 * 的高度后松手，进入刷新状态并回调监听：OnRefreshListener2按方向回调onPullDownToRefresh或
 * onPullUpToRefresh。数据加载完后调用onRefreshComplete复位。setRefreshing用代码开始一次顶部的刷新
 * （回调onPullDownToRefresh，Mode只允许底部时为底部），与用户上一次拉动的方向无关：页面打开、返回、
 * 切换类别或回复之后都靠它重新加载第一页。
 * 
 * 可刷新视图是ListView时，刷新头作为列表的第一个头视图（position 0），所以列表的点击位置比数据下标大1，
 * 取数据用parent.getAdapter().getItem(position)或list.get(position - 1)。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 允许刷新的方向
	 */
	public static enum Mode {
		/** 不能刷新 */
		DISABLED,
		/** 只能从顶部下拉刷新 */
		PULL_FROM_START,
		/** 只能从底部上拉加载 */
		PULL_FROM_END,
		/** 两个方向都可以 */
		BOTH;

		/**
		 * Only DISABLED returns false; that single test turns off both touch handling and
		 * setRefreshing.
		 */
		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		/**
		 * BOTH counts here, so setRefreshing with BOTH always chooses the header.
		 */
		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * 刷新状态
	 */
	public static enum State {
		/** 初始状态，头尾收起 */
		RESET,
		/** 正在拉，未超过刷新距离 */
		PULL_TO_REFRESH,
		/** 已超过刷新距离，松手即刷新 */
		RELEASE_TO_REFRESH,
		/** 正在刷新，等待onRefreshComplete */
		REFRESHING
	}

	/**
	 * 刷新监听（不区分方向）
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 区分方向的刷新监听
	 */
	public static interface OnRefreshListener2<V extends View> {
		/** 顶部下拉刷新 */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 底部上拉加载 */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与拉开距离之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * setMode replaces null with PULL_FROM_START, so the methods that call
	 * mode.permitsPullToRefresh() and similar never see null.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	/** 当前（或最近一次）刷新的方向 */
	private Mode currentMode = Mode.PULL_FROM_START;
	/**
	 * Written only in setState; REFRESHING blocks touch handling until RESET.
	 */
	private State state = State.RESET;

	private T refreshableView;
	/**
	 * setEmptyView adds empty views to this frame, so they cover the same area as the refreshable
	 * view.
	 */
	private FrameLayout refreshableViewWrapper;
	/**
	 * For a ListView it sits inside a FrameLayout that is the list's first header; otherwise it is
	 * a direct child above the wrapper.
	 */
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	/** 头尾内容高度，也是触发刷新的拉开距离 */
	private int loadingHeight;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	/**
	 * Lives on the main looper, so the refresh listener is called on the UI thread after the
	 * current message finishes.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 刷新回调已放入消息队列但还没有执行 */
	private boolean refreshCallbackPending = false;
	/**
	 * Clears the pending flag before checking state, so once it has run onAttachedToWindow will
	 * not post it again.
	 */
	private final Runnable callRefreshListener = new Runnable() {
		@Override
		public void run() {
			refreshCallbackPending = false;
			// onRefreshComplete在回调前被调用时不再回调
			if (state == State.REFRESHING) {
				callRefreshListener();
			}
		}
	};

	/**
	 * A move must exceed this many pixels before it can become a pull; smaller moves stay with the
	 * child view.
	 */
	private int touchSlop;
	/**
	 * Y of the last ACTION_DOWN; pull distances are measured from here, slop included.
	 */
	private float initialY;
	/**
	 * Once true for a gesture, the later events of that gesture go to onTouchEvent instead of the
	 * child.
	 */
	private boolean isBeingDragged = false;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 创建可刷新的视图。attrs为布局中的属性（可为null）。
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 视图是否已滚到顶部（可以下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 视图是否已滚到底部（可以上拉）
	 */
	protected abstract boolean isReadyForPullEnd();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// With density 2 this is 120 px, which is both the release threshold and the height held
		// while refreshing.
		loadingHeight = DeviceUtil.dip2px(context, 60);

		// Runs inside the base constructor, before subclass fields are initialised, so
		// createRefreshableView must not depend on them.
		refreshableView = createRefreshableView(context, attrs);
		headerLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		footerLayout = new LoadingLayout(context, Mode.PULL_FROM_END);

		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The header is added here, before any caller can set an adapter on the list.
		if (refreshableView instanceof ListView) {
			// 列表的刷新头作为第一个头视图，随列表滚动
			FrameLayout frame = new FrameLayout(context);
			// Height starts at 0, so the header is collapsed until setVisibleHeight enlarges it.
			frame.addView(headerLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0));
			((ListView) refreshableView).addHeaderView(frame, null, false);
		} else {
			addView(headerLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}
		// Zero height with weight 1 makes the wrapper take all space left between header and
		// footer.
		addView(refreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Derives currentMode from the default mode.
		setMode(mode);
	}

	/**
	 * 返回可刷新的视图，如PullToRefreshListView中的ListView
	 */
	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	/**
	 * 设置允许刷新的方向，同时把当前方向设为顶部（只允许底部时为底部）
	 */
	public final void setMode(Mode mode) {
		if (mode == null) {
			mode = Mode.PULL_FROM_START;
		}
		this.mode = mode;
		// BOTH maps to PULL_FROM_START; DISABLED stays DISABLED, and callRefreshListener then
		// calls neither directional method.
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// The two setters clear each other, so at most one kind of listener is active.
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/**
	 * 用代码开始刷新：显示刷新头，随后在主线程回调onPullDownToRefresh（Mode只允许底部时显示加载尾，
	 * 回调onPullUpToRefresh）。正在刷新或Mode为DISABLED时不做任何事。
	 */
	public final void setRefreshing() {
		if (isRefreshing() || !mode.permitsPullToRefresh()) {
			return;
		}
		// 用户上拉加载过下一页后，页面返回时的刷新仍是重新加载第一页
		currentMode = mode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		// setState only posts the listener call, so the setSelection below runs before the
		// listener does.
		setState(State.REFRESHING);
		if (currentMode == Mode.PULL_FROM_START && refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setSelection(0);
		}
	}

	/**
	 * 刷新结束，头尾收起
	 */
	public final void onRefreshComplete() {
		// Calls when not refreshing, such as a second call or one made mid-pull, change nothing.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * 设置空数据时显示的视图，放在可刷新视图所在的区域内
	 */
	public void setEmptyView(View newEmptyView) {
		if (newEmptyView != null) {
			// Clickable, so taps on the empty view are consumed by it instead of reaching what
			// lies beneath.
			newEmptyView.setClickable(true);
			// A view can have only one parent, and addView would throw if it were still attached
			// elsewhere.
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			refreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The accessor path comes first because the internal lists redirect their own setEmptyView
		// back here; setEmptyViewInternal reaches the platform method without looping.
		if (refreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
		} else if (refreshableView instanceof AdapterView) {
			((AdapterView<?>) refreshableView).setEmptyView(newEmptyView);
		}
	}

	/**
	 * AbsListView是否滚到顶部：没有数据，或第一行完整可见。
	 * 收起的刷新头高度为0，不算可见行，所以在顶部时第一个可见位置也可能是1。
	 */
	protected static boolean isFirstItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		// An empty or missing adapter counts as at the top, so an empty list can still be pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// For example, first visible position 2 means real rows are scrolled away, so this returns
		// false.
		if (view.getFirstVisiblePosition() > 1) {
			return false;
		}
		View first = view.getChildAt(0);
		// A list not yet laid out has no child and counts as ready.
		return first == null || first.getTop() >= view.getPaddingTop();
	}

	/**
	 * AbsListView是否滚到底部：没有数据，或最后一行完整可见
	 */
	protected static boolean isLastItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// 列表尾部可能有高度为0的视图，所以倒数第二个位置可见也算
		int lastIndex = view.getCount() - 1;
		// With 20 rows lastIndex is 19; last visible 18 still passes and 17 returns false.
		if (view.getLastVisiblePosition() < lastIndex - 1) {
			return false;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		// The last child's bottom must lie within the bottom padding for the list to count as
		// fully scrolled.
		return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing or disabled, every touch stays with the child view.
		if (!mode.permitsPullToRefresh() || isRefreshing()) {
			isBeingDragged = false;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			// The direction is chosen only once per gesture; after that dy is not rechecked here.
			if (!isBeingDragged && Math.abs(dy) > touchSlop) {
				// Down only at the top, up only at the bottom; any other move leaves
				// isBeingDragged false, so the child keeps scrolling.
				if (dy > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
					isBeingDragged = true;
					currentMode = Mode.PULL_FROM_START;
				} else if (dy < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
					isBeingDragged = true;
					currentMode = Mode.PULL_FROM_END;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child and routes it to
		// onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mode.permitsPullToRefresh() || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图处理的按下（如空白处），也开始跟踪
			initialY = event.getY();
			// Claiming ACTION_DOWN is needed to receive the later MOVE events.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				// Reuses the intercept test, so a gesture that started on empty space can still
				// become a pull.
				return onInterceptTouchEvent(event);
			}
			// Passes the total offset since ACTION_DOWN, not the step since the last event.
			pullEvent(event.getY() - initialY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Releasing short of the threshold collapses the header or footer without calling
				// the listener.
				if (state == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 按拉动距离显示头（尾），距离超过loadingHeight时松手即刷新
	 */
	private void pullEvent(float dy) {
		int distance;
		if (currentMode == Mode.PULL_FROM_START) {
			// Worked example: a finger 240 px below initialY gives 120 px; at density 2 that
			// equals loadingHeight and arms the refresh. Moving back past the start clamps to 0.
			distance = (int) (Math.max(0, dy) / FRICTION);
			headerLayout.setVisibleHeight(distance);
		} else {
			distance = (int) (Math.max(0, -dy) / FRICTION);
			footerLayout.setVisibleHeight(distance);
		}
		// The state is set only when it changes, so the label is not rewritten on every move.
		if (distance >= loadingHeight) {
			if (state != State.RELEASE_TO_REFRESH) {
				setState(State.RELEASE_TO_REFRESH);
			}
		} else if (state != State.PULL_TO_REFRESH) {
			setState(State.PULL_TO_REFRESH);
		}
	}

	private LoadingLayout currentLayout() {
		// Anything other than PULL_FROM_END, DISABLED included, resolves to the header.
		return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
	}

	private void setState(State newState) {
		// The state is stored before the side effects, so the runnable's REFRESHING check sees the
		// new value.
		state = newState;
		switch (newState) {
		case RESET:
			// RESET cancels a listener call that has not run yet and collapses both layouts,
			// whichever direction was used.
			handler.removeCallbacks(callRefreshListener);
			refreshCallbackPending = false;
			headerLayout.reset();
			footerLayout.reset();
			break;
		case PULL_TO_REFRESH:
			currentLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLayout().releaseToRefresh();
			break;
		case REFRESHING:
			// Holds the active layout open at exactly loadingHeight while the spinner shows.
			currentLayout().refreshing(loadingHeight);
			// 回调放到主线程消息队列中，调用setRefreshing的代码先执行完
			handler.removeCallbacks(callRefreshListener);
			handler.post(callRefreshListener);
			refreshCallbackPending = true;
			break;
		}
	}

	private void callRefreshListener() {
		// Only one of the two listeners can be set, because each setter clears the other.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 离开窗口时还没执行的刷新回调，重新放入消息队列
		if (refreshCallbackPending && state == State.REFRESHING) {
			// Removes before posting so the callback never runs twice.
			handler.removeCallbacks(callRefreshListener);
			handler.post(callRefreshListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 页面关闭后不再回调
		handler.removeCallbacks(callRefreshListener);
	}

	/**
	 * 刷新头（尾）：进度圈和提示文字，高度随拉动距离变化
	 */
	static class LoadingLayout extends LinearLayout {

		private final ProgressBar progress;
		private final TextView label;
		private final CharSequence pullLabel;
		private final CharSequence releaseLabel;
		private final CharSequence refreshingLabel;

		LoadingLayout(Context context, Mode mode) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			// Any mode other than PULL_FROM_END gets the pull-down labels.
			if (mode == Mode.PULL_FROM_END) {
				pullLabel = "上拉加载更多";
				releaseLabel = "松开加载更多";
				refreshingLabel = "正在加载...";
			} else {
				pullLabel = "下拉刷新";
				releaseLabel = "松开刷新";
				refreshingLabel = "正在刷新...";
			}
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			// Hidden until refreshing(); the other states show only the label.
			progress.setVisibility(View.GONE);
			addView(progress);

			label = new TextView(context);
			label.setPadding(DeviceUtil.dip2px(context, 10), 0, 0, 0);
			label.setTextColor(Color.parseColor("#666666"));
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			label.setText(pullLabel);
			addView(label);
		}

		void setVisibleHeight(int height) {
			// LayoutParams exist only after the view is added to a parent; before that the call
			// does nothing. init adds both layouts, so later calls take effect.
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp != null) {
				// Negative heights are clamped to 0, which hides the layout.
				lp.height = Math.max(0, height);
				setLayoutParams(lp);
			}
		}

		void reset() {
			// Also restores the pull label, so the next pull starts from the right text.
			setVisibleHeight(0);
			pullToRefresh();
		}

		void pullToRefresh() {
			progress.setVisibility(View.GONE);
			label.setText(pullLabel);
		}

		void releaseToRefresh() {
			progress.setVisibility(View.GONE);
			label.setText(releaseLabel);
		}

		void refreshing(int height) {
			setVisibleHeight(height);
			progress.setVisibility(View.VISIBLE);
			label.setText(refreshingLabel);
		}
	}
}
