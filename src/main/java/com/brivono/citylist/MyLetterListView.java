/*
 * Draws the letters A to Z in a vertical strip of equal slots and turns touch positions into
 * letter picks. onTouchEvent maps the finger's y to a slot index and passes it to select, which
 * updates choose and tells the listener about each new letter. onDraw reads choose and showBkg to
 * colour the picked letter and shade the pressed strip. Lifting or cancelling the touch clears
 * both fields, so the next draw shows no pick.
 */
package com.brivono.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的 A-Z 字母索引条。
 * 竖排画出 26 个字母，手指按下或滑过时选中所在的字母并通知监听（同一个字母只通知一次），
 * 按住期间背景变灰、选中的字母高亮。
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * The order fixes each letter's slot: index i is drawn in the i-th band from the top, and it
	 * is the same index that onTouchEvent computes.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母下标，-1 表示没有 */
	private int choose = -1;
	/** 是否正被按住（按住时画灰色背景） */
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		// Only the height inside the vertical padding is split into slots; the full width is used
		// to centre each letter.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		// A view that has not been laid out draws nothing, which also keeps singleHeight from
		// being zero.
		if (height <= 0 || width <= 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		// 字号随高度变化，但不超过 14sp
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
				.getDisplayMetrics());
		// Example: 520 px of inner height gives 20 px slots, so the text asks for 16 px unless
		// 14sp is smaller on this screen.
		float textSize = Math.min(maxSize, singleHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			// reset clears the bold typeface and colour left by the previous letter before this
			// one is styled.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#8c8c8c"));
			}
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// 文字基线放在每格的竖直中间
			float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: with 520 px inner height and top padding 10, y = 100 gives 90 / 520 * 26 = 4.5,
		// which truncates to 4, the letter E. Touches below the strip give 26 or more, which
		// select ignores. A touch up to one slot above the top gives a value between -1 and 0, and
		// that truncates to 0, the letter A.
		int c = height > 0 ? (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length) : -1;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			select(c);
			break;
		case MotionEvent.ACTION_MOVE:
			select(c);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every action keeps the move, up and cancel events coming to this view
		// after the down.
		return true;
	}

	/** 选中第 c 个字母，超出范围时不处理 */
	private void select(int c) {
		// A finger that stays in one slot yields the same c, so the listener hears each letter
		// once. Indices outside 0..25 leave choose as it was.
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
		}
		// The redraw runs even when nothing changed, so the shading turned on by ACTION_DOWN shows
		// up.
		invalidate();
	}
}
