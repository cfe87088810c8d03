/*
 * Extends ListView with three touch behaviours, all decided in dispatchTouchEvent. A horizontal
 * swipe slides a row open to show its menu, pulling down at the top grows the header, and pulling
 * up at the bottom grows the footer's bottom margin. Each gesture is classified once, on the first
 * move past touch slop, into touchState. From then on its moves go to the row, the header, the
 * footer, or ListView scrolling, and cancelSuperTouch makes ListView drop what it had started.
 * Rows are wrapped by SwipeMenuAdapter into SwipeMenuLayouts, and openedView tracks the row whose
 * menu is open. Refresh and load-more begin here but end only when the page calls stopRefresh or
 * stopLoadMore.
 */
package com.melverel.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.melverel.swipemenulistview.pulltorefresh.RefreshTime;

/**
 * 可以左滑出菜单、下拉刷新、上拉加载更多的列表。
 * <ul>
 * <li>向左滑一行露出 SwipeMenuCreator 给这一行建的菜单按钮，点按钮回调 OnMenuItemClickListener
 * （position 是数据的位置，不含列表头）；按别处时打开的菜单收回。</li>
 * <li>列表在顶部时往下拉，松手后显示“正在加载...”并回调 IXListViewListener.onRefresh，
 * 页面取完数据调用 stopRefresh 收回。列表头占第 0 行，所以 OnItemClickListener 的 position 比数据位置大 1。</li>
 * <li>setPullLoadEnable(true) 后列表底部显示“查看更多”，点它或在底部继续往上拉就回调 onLoadMore，
 * 页面调用 stopLoadMore 结束。</li>
 * </ul>
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * NONE until slop is crossed, SWIPE for a horizontal drag on a row with a menu, SCROLL for
	 * vertical movement left to ListView. PULL_DOWN and PULL_UP are entered from a scroll that
	 * reaches the top or bottom. The state resets on down and on up/cancel.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_PULL_DOWN = 3;
	private static final int TOUCH_PULL_UP = 4;

	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉多远（dp）松手算加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private IXListViewListener mListViewListener;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private SwipeMenuCreator mMenuCreator;

	private HeaderView mHeaderView;
	private FooterView mFooterView;
	/**
	 * The enable flags are page settings; mPullRefreshing and mPullLoading mark a request in
	 * flight until the matching stop call.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private int touchSlop;
	private int touchState = TOUCH_NONE;
	/**
	 * Set when a down only closes another row's menu; every later event of that gesture is
	 * swallowed until up or cancel.
	 */
	private boolean blockGesture;
	private float downX;
	private float downY;
	/**
	 * lastY gives the per-move delta that drives the pull; downX and downY give the total movement
	 * used for the slop decision.
	 */
	private float lastY;
	private SwipeMenuLayout touchView;
	/**
	 * The offset the row already had at down, so dragging an open row continues from where it is.
	 * Example: with a 200 px menu open, moving 50 px right sets the offset to 150.
	 */
	private int touchStartOffset;
	/**
	 * At most one row is tracked as open; a down on any other row closes it first.
	 */
	private SwipeMenuLayout openedView;

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new HeaderView(context);
		mFooterView = new FooterView(context);
		// 列表头和列表尾不算数据行，点它们不会触发 OnItemClickListener
		addHeaderView(mHeaderView, null, false);
		// The header is list position 0 and the footer is last; ListView wraps the adapter again
		// for them, so getAdapter() counts both.
		addFooterView(mFooterView, null, false);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Only the footer's content is hidden; the footer row stays in the list with no height
		// until setPullLoadEnable(true).
		mFooterView.setVisible(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through unwrapped; otherwise every row comes back from
		// SwipeMenuAdapter.getView.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 能否下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh is running the header stays open; stopRefresh collapses it later.
		if (!enable && !mPullRefreshing) {
			mHeaderView.setVisibleHeight(0);
		}
	}

	/**
	 * 能否加载更多：打开时底部显示“查看更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		// Disabling also clears the loading flag, so enabling again allows a new onLoadMore.
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterView.setState(FooterView.STATE_NORMAL);
		mFooterView.setVisible(enable);
	}

	/**
	 * 没有更多数据：列表尾显示“没有更多了”，不再加载（给子类用）
	 */
	protected void showNoMore() {
		// With the flag off, neither a footer click nor a pull-up can reach onLoadMore, because
		// startLoadMore and the pull-up branch check it.
		mEnablePullLoad = false;
		mPullLoading = false;
		mFooterView.setNoMore();
	}

	/**
	 * 列表头上显示的上次更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	/**
	 * 刷新结束，收起列表头
	 */
	public void stopRefresh() {
		// The flag is cleared before resetHeaderHeight, so the header animates to 0 instead of
		// stopping at full height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(HeaderView.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(FooterView.STATE_NORMAL);
		}
	}

	/**
	 * 直接显示列表头的“正在加载...”并开始刷新（进入页面时用）
	 */
	public void showHeaderLoading() {
		// Starts a refresh without a pull: it scrolls to the top, opens the header to its full 60
		// dp and calls onRefresh.
		setSelection(0);
		mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
		startRefresh();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(HeaderView.STATE_REFRESHING);
		// The refresh time is recorded through RefreshTime before the listener runs.
		RefreshTime.setRefreshTime(getContext(), RefreshTime.now());
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard stops a footer click and a pull-up from both starting a load while one is in
		// flight.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(FooterView.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// A negative delta shrinks the header, with setVisibleHeight clamping at 0. Past the
		// content height the hint switches to READY, and setSelection(0) keeps the list pinned to
		// the top while the header grows.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
		}
		setSelection(0);
	}

	/** 收起列表头：刷新中停在完整高度，否则收到 0 */
	private void resetHeaderHeight() {
		// A header that is already closed needs no animation.
		int height = mHeaderView.getVisibleHeight();
		if (height == 0) {
			return;
		}
		// A refreshing header at or below full height is left where it is.
		if (mPullRefreshing && height <= mHeaderView.getContentHeight()) {
			return;
		}
		// Example: with a 180 px content height, a refreshing header pulled to 250 animates back
		// to 180 over 300 ms; a header that is not refreshing animates to 0.
		int target = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		ValueAnimator animator = ValueAnimator.ofInt(height, target);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mHeaderView.setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void updateFooterHeight(float delta) {
		// The margin grows with the pull; past 50 dp (100 px at density 2) the hint switches to
		// READY.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			mFooterView.setState(height > dp(PULL_LOAD_MORE_DELTA_DP) ? FooterView.STATE_READY
					: FooterView.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int margin = mFooterView.getBottomMargin();
		// Nothing was pulled, so there is nothing to animate back.
		if (margin <= 0) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(margin, 0);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFooterView.setBottomMargin((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private boolean isAtTop() {
		// Position 0 is the header, so being at the top means the header row is first and not
		// scrolled above the top padding; an empty list counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		// The count comes from the outer adapter including header and footer, so the last position
		// is the footer row, and its bottom must sit inside the bottom padding.
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (getChildCount() == 0 || getLastVisiblePosition() < count - 1) {
			return false;
		}
		return getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	/** 把一个 CANCEL 交给列表，取消按下状态和列表自己的滚动 */
	private void cancelSuperTouch(MotionEvent ev) {
		// The copy carries the cancel, so the caller's event is left unchanged; it is recycled
		// right after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			lastY = ev.getY();
			touchState = TOUCH_NONE;
			blockGesture = false;
			// pointToPosition counts the header, and child indexes start at the first visible
			// position; header and footer are not SwipeMenuLayouts, so they leave touchView null.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
			// 有别的行的菜单开着：这次按下只用来收起它
			if (openedView != null && openedView != touchView) {
				openedView.smoothClose();
				openedView = null;
				blockGesture = true;
				return true;
			}
			// Every other down reaches ListView, so taps, long presses and plain scrolling still
			// work.
			touchStartOffset = touchView != null ? touchView.getOffset() : 0;
			return super.dispatchTouchEvent(ev);
		}
		if (blockGesture) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				blockGesture = false;
			}
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			float deltaY = ev.getY() - lastY;
			lastY = ev.getY();
			if (touchState == TOUCH_NONE) {
				// A swipe needs horizontal movement beyond slop that dominates the vertical
				// movement, on a row whose menu has width; otherwise vertical slop makes it a
				// scroll. Once chosen, the gesture never switches between swipe and scroll.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && touchView != null
						&& touchView.getMenuWidth() > 0) {
					touchState = TOUCH_SWIPE;
					// ListView's pressed state and scroll are cancelled, and parents are asked not
					// to steal the horizontal drag.
					cancelSuperTouch(ev);
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else if (Math.abs(dy) > touchSlop) {
					touchState = TOUCH_SCROLL;
				}
			}
			if (touchState == TOUCH_SWIPE) {
				// A leftward drag has negative dx, so the offset grows by the distance moved.
				touchView.setOffset(touchStartOffset - (int) dx);
				return true;
			}
			if (touchState == TOUCH_SCROLL || touchState == TOUCH_PULL_DOWN || touchState == TOUCH_PULL_UP) {
				// Pull-down starts at the top when the finger moves down or the header is already
				// open. Once in PULL_DOWN, moves keep being consumed even after the header
				// collapses, so the list does not scroll again until the next gesture.
				if (touchState != TOUCH_PULL_UP && mEnablePullRefresh && isAtTop()
						&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
					if (touchState != TOUCH_PULL_DOWN) {
						touchState = TOUCH_PULL_DOWN;
						cancelSuperTouch(ev);
					}
					// The finger movement is divided by 1.8; for example, a 90 px drag grows the
					// header by 50 px.
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					return true;
				}
				// Pull-up mirrors pull-down at the bottom, but is skipped while a load is running.
				if (touchState != TOUCH_PULL_DOWN && mEnablePullLoad && !mPullLoading && isAtBottom()
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					if (touchState != TOUCH_PULL_UP) {
						touchState = TOUCH_PULL_UP;
						cancelSuperTouch(ev);
					}
					// Moving up gives a negative deltaY, so negating it makes the margin grow.
					updateFooterHeight(-deltaY / OFFSET_RADIO);
					return true;
				}
				// A pull that no longer applies still consumes the move, so ListView does not
				// scroll in the same gesture.
				if (touchState == TOUCH_PULL_DOWN || touchState == TOUCH_PULL_UP) {
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// The state is copied and reset so the next gesture starts clean whichever branch
			// returns.
			int state = touchState;
			touchState = TOUCH_NONE;
			if (state == TOUCH_SWIPE) {
				// A row opens if dragged past half its menu width. For example, with a 200 px
				// menu, an offset of 120 opens it and 80 closes it.
				if (touchView.getOffset() > touchView.getMenuWidth() / 2) {
					touchView.smoothOpen();
					openedView = touchView;
				} else {
					touchView.smoothClose();
					if (openedView == touchView) {
						openedView = null;
					}
				}
				return true;
			}
			if (state == TOUCH_PULL_DOWN) {
				// A refresh starts only if the header was released past its full height;
				// resetHeaderHeight then settles it at full height or at 0.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
				return true;
			}
			if (state == TOUCH_PULL_UP) {
				// The margin must pass the same 50 dp threshold that showed READY; startLoadMore
				// adds its own guards.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > dp(PULL_LOAD_MORE_DELTA_DP)) {
					startLoadMore();
				}
				resetFooterHeight();
				return true;
			}
			// 点了开着菜单的那一行的内容：收起菜单
			if (openedView != null && openedView == touchView && state == TOUCH_NONE
					&& ev.getX() < openedView.getWidth() - openedView.getOffset()) {
				// Only touches left of the revealed menu count as content, e.g. x < 880 for a 1080
				// px row open by 200. The cancel keeps the tap from also becoming an item click.
				openedView.smoothClose();
				openedView = null;
				cancelSuperTouch(ev);
				return true;
			}
			break;
		}
		}
		// Everything not consumed above, including scrolls and taps, goes to ListView unchanged.
		return super.dispatchTouchEvent(ev);
	}

	/** 菜单按钮被点 */
	private void onMenuItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		// The position comes from setPosition in SwipeMenuAdapter.getView, which receives data
		// positions, so the header is not counted. The menu closes after the callback.
		SwipeMenuLayout layout = view.getLayout();
		if (mOnMenuItemClickListener != null && layout != null) {
			mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
		}
		if (layout != null) {
			layout.smoothClose();
			if (openedView == layout) {
				openedView = null;
			}
		}
	}

	/**
	 * Converts dp to whole pixels for the current density, truncating the fraction.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}

	/**
	 * 给每一行套上 SwipeMenuLayout：内容照旧来自原来的适配器，菜单由 SwipeMenuCreator 按行的 viewType 建立。
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView only hands back a convertView of the same view type, which the delegated
			// getItemViewType ensures, so a reused layout's menu already matches this row.
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				// A recycled row may still be open from its old position, so it closes at once,
				// and openedView drops it.
				layout.closeImmediately();
				if (openedView == layout) {
					openedView = null;
				}
				View content = mAdapter.getView(position, layout.getContentView(), parent);
				layout.setContentView(content);
			} else {
				View content = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				// The view type is set before create so the creator can choose buttons per row
				// type.
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				SwipeMenuView menuView = new SwipeMenuView(getContext(), menu);
				menuView.setOnSwipeItemClickListener(new SwipeMenuView.OnSwipeItemClickListener() {
					@Override
					public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
						onMenuItemClick(view, menu, index);
					}
				});
				layout = new SwipeMenuLayout(getContext(), content, menuView);
				layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Set on every call because recycled layouts move between positions.
			layout.setPosition(position);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
			// the list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/**
	 * 列表头：转圈、提示和上次更新时间。外层的高度就是露出来的高度。
	 */
	private static class HeaderView extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		private LinearLayout mContainer;
		private ProgressBar mProgressBar;
		private TextView mHintTextView;
		private TextView mTimeTextView;
		private int mContentHeight;
		/**
		 * Starting at -1 makes the constructor's setState(STATE_NORMAL) pass the equality check
		 * and set the hint text.
		 */
		private int mState = -1;

		HeaderView(Context context) {
			super(context);
			setGravity(Gravity.BOTTOM);
			// 60 dp is both the release threshold for refreshing and the height the header rests
			// at while refreshing.
			mContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context
					.getResources().getDisplayMetrics());

			mContainer = new LinearLayout(context);
			mContainer.setOrientation(HORIZONTAL);
			mContainer.setGravity(Gravity.CENTER);
			mProgressBar = new ProgressBar(context);
			int size = mContentHeight / 2;
			mContainer.addView(mProgressBar, new LayoutParams(size, size));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER);
			texts.setPadding(mContentHeight / 6, 0, 0, 0);
			mHintTextView = new TextView(context);
			mHintTextView.setTextColor(0xFF666666);
			mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			texts.addView(mHintTextView);
			mTimeTextView = new TextView(context);
			mTimeTextView.setTextColor(0xFF999999);
			mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTimeTextView.setVisibility(GONE);
			texts.addView(mTimeTextView);
			mContainer.addView(texts);

			// A list row measures a height of 0 as unspecified, so the row wraps its content and the
			// pulled height is set on the container inside it.
			addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setState(STATE_NORMAL);
		}

		int getContentHeight() {
			return mContentHeight;
		}

		void setState(int state) {
			if (state == mState) {
				return;
			}
			mState = state;
			switch (state) {
			case STATE_NORMAL:
				mProgressBar.setVisibility(INVISIBLE);
				mHintTextView.setText("下拉刷新");
				break;
			case STATE_READY:
				mProgressBar.setVisibility(INVISIBLE);
				mHintTextView.setText("松开刷新数据");
				break;
			case STATE_REFRESHING:
				mProgressBar.setVisibility(VISIBLE);
				mHintTextView.setText("正在加载...");
				break;
			}
		}

		void setTime(String time) {
			mTimeTextView.setText("最近更新：" + time);
			mTimeTextView.setVisibility(VISIBLE);
		}

		void setVisibleHeight(int height) {
			if (height < 0) {
				height = 0;
			}
			ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
			// The layout params are only reassigned when the height changes, so repeated moves
			// with no change trigger no extra layout.
			if (lp.height != height) {
				lp.height = height;
				mContainer.setLayoutParams(lp);
			}
		}

		int getVisibleHeight() {
			// Clamps negative heights, such as the layout params' negative size constants, to 0.
			return Math.max(0, mContainer.getLayoutParams().height);
		}
	}

	/**
	 * 列表尾：“查看更多”/“松开载入更多”/“正在加载...”。往上拉时下边距变大。
	 */
	private static class FooterView extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private LinearLayout mContent;
		private ProgressBar mProgressBar;
		private TextView mHintView;

		FooterView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			// 48 dp content; the progress bar uses half of it and the hint's left padding a sixth.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources()
					.getDisplayMetrics());
			mContent = new LinearLayout(context);
			mContent.setOrientation(HORIZONTAL);
			mContent.setGravity(Gravity.CENTER);
			mProgressBar = new ProgressBar(context);
			mProgressBar.setVisibility(GONE);
			mContent.addView(mProgressBar, new LayoutParams(height / 2, height / 2));
			mHintView = new TextView(context);
			mHintView.setTextColor(0xFF666666);
			mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mHintView.setPadding(height / 6, 0, 0, 0);
			mContent.addView(mHintView);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, height));
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			// No equality check here: each call resets the text, and any unknown state shows the
			// normal hint.
			switch (state) {
			case STATE_READY:
				mProgressBar.setVisibility(GONE);
				mHintView.setText("松开载入更多");
				break;
			case STATE_LOADING:
				mProgressBar.setVisibility(VISIBLE);
				mHintView.setText("正在加载...");
				break;
			default:
				mProgressBar.setVisibility(GONE);
				mHintView.setText("查看更多");
				break;
			}
		}

		void setNoMore() {
			// The content is shown even if it had been hidden, and clicks are turned off so
			// tapping the footer cannot start a load.
			mContent.setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
			mHintView.setText("没有更多了");
			setClickable(false);
		}

		void setVisible(boolean visible) {
			// Only the content is hidden, so the footer row stays in the list but takes no height.
			mContent.setVisibility(visible ? VISIBLE : GONE);
			setClickable(visible);
		}

		void setBottomMargin(int margin) {
			if (margin < 0) {
				margin = 0;
			}
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			// The bottom margin under the content is the pulled distance, clamped at 0.
			lp.bottomMargin = margin;
			mContent.setLayoutParams(lp);
		}

		int getBottomMargin() {
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			return lp.bottomMargin;
		}
	}
}
