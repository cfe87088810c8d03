/*
 * Draws the image with rounded corners. ImageView's normal drawing is rendered into an off-screen
 * bitmap the size of the view. That bitmap, used as a shader, then fills a rounded rectangle on
 * the real canvas. The bitmap, its canvas and the shader are reused across draws and rebuilt only
 * when the view size changes.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片（首页最新商家的店铺图标）：照常按 scaleType 画出图片，四个角裁成圆角。
 */
public class CancerImageView extends ImageView {

	/** 圆角半径，dp */
	private static final float CORNER_DP = 6;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private RectF rect = new RectF();
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public CancerImageView(Context context) {
		super(context);
	}

	public CancerImageView(Context context, AttributeSet attrs) {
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
			// The shader wraps the buffer itself, so later draws into bufferCanvas change what the
			// shape shows without a new shader.
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// The buffer is cleared each frame so transparent parts of the image do not show the
		// previous frame.
		buffer.eraseColor(Color.TRANSPARENT);
		// Drawing into the buffer keeps ImageView's handling of scaleType and padding; only the
		// on-screen step adds the rounding.
		super.onDraw(bufferCanvas);
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP, getResources()
				.getDisplayMetrics());
		// The rounded area is the content box inside the padding. Buffer and view both start at
		// 0,0, so bitmap pixels line up one to one with the screen.
		rect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
