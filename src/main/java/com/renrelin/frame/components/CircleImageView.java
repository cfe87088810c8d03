/*
 * ImageView that draws its image clipped to a circle inscribed in the padded content area. Each
 * constructor switches the default FIT_CENTER scale type to CENTER_CROP. Every onDraw rebuilds the
 * circular path from the current size and padding, then lets ImageView draw inside that clip.
 */
package com.renrelin.frame.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按中心裁剪填满，再裁成控件内切圆。
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 布局中未指定scaleType时（默认FIT_CENTER）改为CENTER_CROP，使圆内没有空白
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	private void updatePath(int w, int h) {
		clipPath.reset();
		int contentW = w - getPaddingLeft() - getPaddingRight();
		int contentH = h - getPaddingTop() - getPaddingBottom();
		// The radius is half the shorter content side. For example, a 100x80 view with 10px
		// padding on each side has 80x60 content, so the radius is 30 and the centre is (50,40).
		float radius = Math.min(contentW, contentH) / 2f;
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		// Padding larger than the view makes the radius negative, so it is clamped to 0.
		clipPath.addCircle(cx, cy, Math.max(radius, 0), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		updatePath(getWidth(), getHeight());
		// Saving and restoring the canvas keeps the clip from affecting anything drawn after the
		// image.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
