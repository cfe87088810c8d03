/*
 * Draws a fixed drawable bitmap rotated about the view's centre, either at a set angle or spinning
 * continuously. onMeasure sizes the view from the bitmap and rescales a copy of it to the measured
 * size, and onDraw draws that copy through rotation matrices. While auto-rotation is on, each
 * onDraw calls the handler's handleMessage directly. That call steps the angle by -10 degrees and
 * invalidates, so each frame requests the next until setClockToZero turns rotation off.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.melverel.R;

/**
 * 自定义视图类用来控件旋转
 * 
 */
public class RefreshRotateImageView extends ImageView {

	/**
	 * The scaled copy that is actually drawn; replaced on each measure pass.
	 */
	private Bitmap bitmapClockSecond;
	/**
	 * The unscaled resource bitmap, kept as the source for every rescale.
	 */
	private Bitmap bitmapOriginal;
	private Matrix matrixSecond;
	private Matrix matrixSecondManual;
	private boolean startRotate = false;
	private float secondDegree = 0;
	/**
	 * One Message reused for every frame; it is handed straight to handleMessage and never queued.
	 */
	private Message msg;
	private final int CLOCK_ROTATE = 1;
	private float rotateSecondX = 0;
	private float rotateSecondY = 0;
	private int DEFAULT_VIEW_WIDTH = 100;
	private int DEFAULT_VIEW_HEIGHT = 100;
	/**
	 * Static, so the last angle given to setRotateDegree is shared by all instances; it is only
	 * logged.
	 */
	public static int degree = 0;
	private double ratio = 0;

	public RefreshRotateImageView(Context context) {
		super(context);
		init(context);
	}

	public RefreshRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshRotateImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The bitmap's own size becomes the default measured size.
	 */
	private void init(Context context) {
		bitmapClockSecond = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.myself_rotate)).getBitmap();
		bitmapOriginal = bitmapClockSecond;
		DEFAULT_VIEW_WIDTH = bitmapClockSecond.getWidth();
		DEFAULT_VIEW_HEIGHT = bitmapClockSecond.getHeight();
		matrixSecond = new Matrix();
		matrixSecondManual = new Matrix();
		msg = new Message();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureDimension(DEFAULT_VIEW_WIDTH, widthMeasureSpec);
		int height = measureDimension(DEFAULT_VIEW_HEIGHT, heightMeasureSpec);
		// The pivot is the centre, using integer halves: a 61 px width gives 30.
		rotateSecondX = width / 2;
		rotateSecondY = height / 2;
		// 计算缩放比例
		float scaleWidth = ((float) width / bitmapClockSecond.getWidth());
		float scaleHeight = ((float) height / bitmapClockSecond.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scaleWidth, scaleHeight);
		// 计算缩放比例
		scaleWidth = ((float) width / bitmapOriginal.getWidth());
		scaleHeight = ((float) height / bitmapOriginal.getHeight());
		matrix.setScale(scaleWidth, scaleHeight);
		// 缩放原图
		if (width > 0 && height > 0) {
			bitmapClockSecond = Bitmap.createBitmap(bitmapOriginal, 0, 0,
					bitmapOriginal.getWidth(), bitmapOriginal.getHeight(),
					matrix, true);
		}

		// By now the bitmap field holds a copy scaled to the measured size, so a later measure
		// pass scales the resource bitmap again rather than that copy.
		matrixSecondManual.setRotate(0, rotateSecondX, rotateSecondY);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Auto mode draws the image once with matrixSecond and once at the current angle, then
		// advances the angle for the next frame.
		if (startRotate) {
			canvas.drawBitmap(bitmapClockSecond, matrixSecond, null);
			matrixSecondManual.setRotate(secondDegree, rotateSecondX,
					rotateSecondY);
			canvas.drawBitmap(bitmapClockSecond, matrixSecondManual, null);
			Log.e("rotateSecondX------", "-------rotateSecondX-------"
					+ rotateSecondX);
			Log.e("rotateSecondY------", "-------rotateSecondY-------"
					+ rotateSecondY);
			Log.e("degree------", "-------degree_-------" + degree);
			msg.what = CLOCK_ROTATE;
			// Called directly, so the angle changes and invalidate is requested during this draw,
			// which leads to the next frame.
			handler.handleMessage(msg);
		} else {
			matrixSecondManual.setRotate(secondDegree, rotateSecondX,
					rotateSecondY);
			canvas.drawBitmap(bitmapClockSecond, matrixSecondManual, null);
			Log.e("rotateSecondX------", "-------rotateSecondX-------"
					+ rotateSecondX);
			Log.e("rotateSecondY------", "-------rotateSecondY-------"
					+ rotateSecondY);
			Log.e("degree------", "-------degree_-------" + degree);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLOCK_ROTATE:
				// Each frame turns the image 10 degrees further; at -360 it starts again from 0.
				secondDegree -= 10;
				if (secondDegree == -360) {
					secondDegree = 0;
				}
				setSecondMatrix(secondDegree, rotateSecondX, rotateSecondY);
				invalidate();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 设置图像的旋转角度
	 * 
	 */
	public void setRotateDegree(int degree) {
		// Sets the angle without starting auto-rotation; if auto-rotation is running, the next
		// frame continues from this angle.
		secondDegree = degree;
		this.degree = degree;
		matrixSecondManual.setRotate(degree, rotateSecondX, rotateSecondY);
		invalidate();
		postInvalidate();
	}

	/**
	 * 计算出所要画的View的大小
	 * 
	 * @param defaultSize
	 *            默认大小(这里是图片大小)
	 * @param measureSpec
	 *            系统的测量值,包含宽高模式和宽高值
	 * @return 测量后的大小
	 */
	protected int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(measureSpec);// 得到系统的宽高模式
		int specSize = MeasureSpec.getSize(measureSpec);// 得到宽高值
		// Only an exact spec changes the size, and never beyond the bitmap: bitmap 80 with exact
		// 120 gives 80, exact 60 gives 60; AT_MOST and UNSPECIFIED both use the default.
		if (specMode == MeasureSpec.EXACTLY) {
			result = Math.min(defaultSize, specSize);// 取默认大小与测量值中较小的值
		}
		return result;
	}

	private void setSecondMatrix(float degrees, float px, float py) {
		matrixSecond.setRotate(degrees, px, py);
	}

	/**
	 * Resets to 0 and turns on the frame loop; the invalidate leads to the first onDraw, which
	 * keeps the loop going.
	 */
	public void setStartAutoRotate() {
		startRotate = true;
		secondDegree = 0;
		setSecondMatrix(secondDegree, rotateSecondX, rotateSecondY);
		invalidate();
	}

	/**
	 * Clearing startRotate stops the loop at the next draw, which then draws once at angle 0.
	 */
	public void setClockToZero() {
		startRotate = false;
		secondDegree = 0;
		matrixSecondManual.setRotate(secondDegree, rotateSecondX, rotateSecondY);
		invalidate();
	}

}
