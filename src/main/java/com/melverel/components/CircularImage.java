/*
 * Draws the image cropped to a circle. ImageView's own drawing goes into an off-screen bitmap of
 * the view's size, and that bitmap, used as a shader, fills a circle on the real canvas. The
 * buffer, its canvas and the shader are reused until the view size changes.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：照常按 scaleType 画出图片，只留下中间的圆形部分。
 */
public class CircularImage extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/** 先把图片画到这张位图上，再用它填充圆形 */
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Before layout, or when there is no image, plain ImageView drawing is used.
		if (width <= 0 || height <= 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			// The shader holds the buffer itself, so redrawing into bufferCanvas updates what the
			// circle shows.
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Cleared each frame so transparent pixels do not keep the previous image.
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(bufferCanvas);
		// The radius is half the shorter side inside the padding. Example: 120 by 80 px with no
		// padding gives radius 40, centred at 60, 40.
		float radius = Math.min(width - getPaddingLeft() - getPaddingRight(),
				height - getPaddingTop() - getPaddingBottom()) / 2f;
		float cx = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
