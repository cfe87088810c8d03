/*
 * Vertical wheel over a list of strings. Its state is the selected index plus mMoveLen, a pixel
 * offset applied to every row. Drawing places row i at the centre plus i row heights plus the
 * offset, and shrinks and fades each row with its distance from the centre. Touch moves add to the
 * offset, normalize turns each half row of offset into a change of index, and on release
 * animateBack eases the offset to zero. A tap without movement first jumps the index toward the
 * tapped row.
 */
package com.melverel.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚动的选择器（日历的年份、月份）：选中的一项大字显示在正中，上下各项越远越小越淡。
 * 上下拖动换项，松手后停在最近的一项；点上面或下面的项也会选中它。
 * 数据是数字文字（如 "2016"、"1"），getmCurrentSelected 返回选中项的数值。
 */
public class PickerView extends View {

	/** 上下各显示几项 */
	private static final int SIDE_ITEMS = 2;
	/** 每项高度 dp */
	private static final int ITEM_HEIGHT_DP = 36;

	/**
	 * Held by reference; setData does not copy the caller's list.
	 */
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	/** 拖动的偏移，px（向下为正） */
	private float mMoveLen = 0;
	/**
	 * Y of the previous event; each MOVE adds only the change since that event.
	 */
	private float mLastDownY;
	private float mDownY;
	/**
	 * Set once the finger travels more than 4dp from the down point; on release it decides between
	 * drag and tap.
	 */
	private boolean mMoved;
	private int mItemHeight;
	private float mMaxTextSize;
	private float mMinTextSize;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint();
	private ValueAnimator mAnimator;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mItemHeight = dp(ITEM_HEIGHT_DP);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFDDDDDD);
		mLinePaint.setStrokeWidth(Math.max(1, dp(1)));
	}

	/**
	 * 设置全部选项，选中第一项
	 */
	public void setData(List<String> datas) {
		mDataList = datas != null ? datas : new ArrayList<String>();
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 选中第 selected 项（超出范围时取最近的一项）
	 */
	public void setSelected(int selected) {
		if (mDataList.isEmpty()) {
			mCurrentSelected = 0;
		} else {
			// Example: with 12 items, -3 gives 0 and 20 gives 11.
			mCurrentSelected = Math.max(0, Math.min(mDataList.size() - 1, selected));
		}
		stopAnimation();
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * @return 文字等于 value 的那一项的位置，没有时为 0
	 */
	public int getSelected(int value) {
		// Matches on text, so an entry "01" does not match value 1, and a miss returns 0, the same
		// result as a match on the first item.
		String text = String.valueOf(value);
		for (int i = 0; i < mDataList.size(); i++) {
			if (mDataList.get(i).equals(text)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @return 选中项的数值；没有数据或不是数字时为 0
	 */
	public int getmCurrentSelected() {
		if (mCurrentSelected < 0 || mCurrentSelected >= mDataList.size()) {
			return 0;
		}
		try {
			return Integer.parseInt(mDataList.get(mCurrentSelected).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth() + dp(80), widthMeasureSpec);
		// The default height is five rows: 5 × 36dp = 180dp plus vertical padding. AT_MOST caps
		// this at the parent's limit, and EXACTLY takes the given size as is.
		int desired = mItemHeight * (SIDE_ITEMS * 2 + 1) + getPaddingTop() + getPaddingBottom();
		int height;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			height = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			height = Math.min(desired, size);
		} else {
			height = desired;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// 选中区域的上下两条线
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
		if (mDataList.isEmpty()) {
			return;
		}
		// The loop goes one row past the two visible on each side, so a row sliding in during a
		// drag is drawn before it is fully in view.
		int range = SIDE_ITEMS + 1;
		for (int i = -range; i <= range; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * mItemHeight + mMoveLen;
			float distance = Math.abs(y - centerY) / mItemHeight;
			// 离中间越远字越小越淡
			float scale = Math.max(0f, 1f - distance / (SIDE_ITEMS + 1));
			// Example: a row one item from the centre has distance 1 and scale 2/3, giving text
			// size 13 + 7 × 2/3 ≈ 17.7sp and alpha about 196. At distance 3 or more it is drawn at
			// 13sp with alpha 80.
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setColor(distance < 0.5f ? 0xFF3292E9 : 0xFF333333);
			// setColor also sets alpha, so setAlpha must come after it.
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Shifts the baseline so that the box between the font's top and bottom is centred on
			// y.
			float baseline = y - (fm.bottom + fm.top) / 2f;
			canvas.drawText(mDataList.get(index), centerX, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			// Events are consumed even when there is no data.
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			mDownY = event.getY();
			mLastDownY = event.getY();
			mMoved = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag; this is released again on UP
				// or CANCEL.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - mDownY) > dp(4)) {
				mMoved = true;
			}
			// Dragging down makes the offset positive, which moves earlier items toward the
			// centre.
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			normalize();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// 点了某一项：转到它
				int steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
				// steps is the tap's distance from the centre, rounded to whole rows. Example:
				// with a height of 180dp and a tap 30dp from the top, (30 − 90) / 36 ≈ −1.67 gives
				// steps −2, then clamped to the list.
				int target = Math.max(0, Math.min(mDataList.size() - 1, mCurrentSelected + steps));
				// The offset grows by the same number of rows as the index moves, so the target is
				// still drawn where it was tapped and animateBack slides it to the centre.
				mMoveLen += (target - mCurrentSelected) * mItemHeight;
				mCurrentSelected = target;
			}
			// CANCEL skips the tap step but still snaps back.
			animateBack();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return true;
	}

	/** 拖过半项时换项，并限制在第一项和最后一项之间 */
	private void normalize() {
		// Example with 36px rows: an offset of 40 selects the previous item and leaves 4; an
		// offset of 80 steps back twice and leaves 8.
		while (mMoveLen > mItemHeight / 2f && mCurrentSelected > 0) {
			mCurrentSelected--;
			mMoveLen -= mItemHeight;
		}
		while (mMoveLen < -mItemHeight / 2f && mCurrentSelected < mDataList.size() - 1) {
			mCurrentSelected++;
			mMoveLen += mItemHeight;
		}
		// 两端最多再拉出半项
		float limit = mItemHeight / 2f;
		// At the ends the index cannot change, so the offset is capped at half a row instead.
		if (mCurrentSelected == 0 && mMoveLen > limit) {
			mMoveLen = limit;
		}
		if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < -limit) {
			mMoveLen = -limit;
		}
	}

	/** 松手后移回正中 */
	private void animateBack() {
		stopAnimation();
		if (mMoveLen == 0) {
			return;
		}
		// The selection is already final here; only the offset animates to zero over 200ms, with a
		// redraw on each frame.
		mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			// Cancelling keeps mMoveLen at its current value, so a new drag continues from where
			// the rows are drawn.
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}
}
