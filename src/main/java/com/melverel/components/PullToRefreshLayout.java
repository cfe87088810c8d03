package com.melverel.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新布局：包住一个内容视图（列表、滚动视图等，写在布局里作为唯一的子视图）。
 * 内容已经在顶部时继续往下拉，上方露出提示；拉过提示的高度再松手就进入刷新状态并调用
 * OnRefreshListener.onRefresh，直到调用 refreshFinish 才显示结果并收回。
 */
public class PullToRefreshLayout extends ViewGroup {

	/** 刷新成功 */
	public static final int SUCCEED = 0;
	/** 刷新失败 */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** 拉动距离与手指移动距离之比 */
	private static final float RADIO = 0.5f;

	public interface OnRefreshListener {
		/**
		 * 开始刷新，刷新完了要调用 pullToRefreshLayout.refreshFinish
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private int state = INIT;
	/** 内容向下移动的距离 */
	private float pullDownY = 0;
	private float lastY;
	private boolean pulling;

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headState;
	private int headHeight;
	private ValueAnimator animator;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headHeight = dp(60);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context);
		headProgress.setVisibility(View.GONE);
		headView.addView(headProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
		headState = new TextView(context);
		headState.setTextColor(0xFF666666);
		headState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headState.setPadding(dp(8), 0, 0, 0);
		headState.setText("下拉刷新");
		headView.addView(headState, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新结束：显示结果一秒后收回
	 *
	 * @param refreshResult
	 *            SUCCEED 或 FAIL
	 */
	public void refreshFinish(int refreshResult) {
		headProgress.setVisibility(View.GONE);
		headState.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		changeState(DONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateTo(0);
			}
		}, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headProgress.setVisibility(View.GONE);
			headState.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headState.setText("释放立即刷新");
			break;
		case REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			headState.setText("正在刷新...");
			break;
		}
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/** 内容能否继续往上滚（不在顶部） */
	private boolean canContentScrollUp() {
		View content = getContentView();
		return content != null && content.canScrollVertically(-1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			if (animator != null && animator.isRunning() && state != REFRESHING && state != DONE) {
				animator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (state == INIT || state == RELEASE_TO_REFRESH) {
				if (pullDownY > 0 || (dy > 0 && !canContentScrollUp())) {
					pullDownY = Math.max(0, pullDownY + dy * RADIO);
					if (!pulling) {
						pulling = true;
						// 内容不再收到这次触摸
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					changeState(pullDownY >= headHeight ? RELEASE_TO_REFRESH : INIT);
					requestLayout();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					animateTo(headHeight);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else {
					animateTo(0);
				}
				return true;
			}
			break;
		}
		if (pulling) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 收回或展开到 target 的位置 */
	private void animateTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(pullDownY, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pullDownY = (Float) animation.getAnimatedValue();
				if (pullDownY <= 0 && state == DONE) {
					changeState(INIT);
				}
				requestLayout();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headView) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(headHeight, MeasureSpec.EXACTLY));
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			}
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = (int) pullDownY;
		headView.layout(0, offset - headHeight, headView.getMeasuredWidth(), offset);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView) {
				child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}
}
