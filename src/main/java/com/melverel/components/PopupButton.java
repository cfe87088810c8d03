/*
 * Button that toggles a PopupWindow under itself and draws a triangle to the right of its centred
 * text, pointing up while the popup shows and down otherwise. Clicks have no effect until
 * setPopupView builds the window, whose dismiss listener redraws the arrow and calls onHide.
 * showPopup shows the window, redraws and calls onShow. Every close, including an outside touch,
 * goes through dismiss, so each onShow is followed by an onHide.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melverel.adapter.PopupButtonListener;

/**
 * 排序/筛选按钮：点一下在按钮下方弹出 setPopupView 给的视图（如排序列表），再点一下或点外面收起。
 * 文字右边的小三角在弹出时朝上、收起时朝下。选好后页面调用 hidePopup 收起。
 */
public class PopupButton extends Button {

	private View popupView;
	private PopupWindow popupWindow;
	private PopupButtonListener listener;
	private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path arrowPath = new Path();

	public PopupButton(Context context) {
		super(context);
		init();
	}

	public PopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		arrowPaint.setStyle(Paint.Style.FILL);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					hidePopup();
				} else {
					showPopup();
				}
			}
		});
	}

	/**
	 * 设置弹出的内容
	 */
	public void setPopupView(View view) {
		if (popupWindow != null && popupWindow.isShowing()) {
			// Dismissing the old window first runs its dismiss listener, so onHide still fires for
			// a popup that is being replaced.
			popupWindow.dismiss();
		}
		popupView = view;
		// A focusable window with outside touches enabled closes when touched outside it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Redraws so that onDraw, now seeing the window closed, points the arrow down
				// again.
				invalidate();
				if (listener != null) {
					listener.onHide();
				}
			}
		});
	}

	/**
	 * 弹出和收起时的回调
	 */
	public void setListener(PopupButtonListener listener) {
		this.listener = listener;
	}

	private void showPopup() {
		// Without setPopupView a click does nothing.
		if (popupWindow == null || popupView == null) {
			return;
		}
		popupWindow.showAsDropDown(this);
		invalidate();
		if (listener != null) {
			listener.onShow();
		}
	}

	/**
	 * 收起弹出的内容
	 */
	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 文字右边的小三角，颜色跟文字一样
		float size = dp(4);
		float textWidth = getPaint().measureText(getText().toString());
		// The arrow sits 10dp right of the centred text but no closer than 10dp to the right edge.
		// Example at density 1: width 200 and text width 60 give (260) / 2 + 10 = 140.
		float cx = Math.min(getWidth() - dp(10), (getWidth() + textWidth) / 2f + dp(10));
		float cy = getHeight() / 2f;
		boolean open = popupWindow != null && popupWindow.isShowing();
		arrowPaint.setColor(getCurrentTextColor());
		arrowPath.reset();
		if (open) {
			arrowPath.moveTo(cx - size, cy + size / 2);
			arrowPath.lineTo(cx + size, cy + size / 2);
			arrowPath.lineTo(cx, cy - size / 2);
		} else {
			arrowPath.moveTo(cx - size, cy - size / 2);
			arrowPath.lineTo(cx + size, cy - size / 2);
			arrowPath.lineTo(cx, cy + size / 2);
		}
		arrowPath.close();
		canvas.drawPath(arrowPath, arrowPaint);
	}

	/**
	 * Returns float pixels without truncating, since the arrow coordinates are floats.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
