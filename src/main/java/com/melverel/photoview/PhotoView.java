/*
 * Shows one image scaled by two matrices. baseMatrix fits the whole drawable centred in the view,
 * and suppMatrix holds the user's zoom and pan in view coordinates. The drawn matrix is base
 * followed by supp. Pinch, double tap and drag only edit suppMatrix and then call checkAndApply,
 * which pulls the image back against the edges before pushing the result to the ImageView. A new
 * drawable or a new view size recomputes baseMatrix and drops any zoom. canScrollHorizontally
 * tells an enclosing ViewPager whether a one-finger drag still has image to reveal.
 */
package com.melverel.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的看图控件：图片先完整居中显示；双指捏合缩放（1 到 4 倍），双击在 1 倍和 2.5 倍间切换，
 * 放大后单指拖动查看。放大且没拖到边时横向滑动归自己，拖到边后交给外面的 ViewPager 翻页。
 * 单击当作普通的 click。
 */
public class PhotoView extends ImageView {

	/**
	 * Both limits are relative to the fit-centre size, because they are read from suppMatrix
	 * alone; the lower bound of 1.0 is written inline in onScale.
	 */
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	/** 让图片完整居中的矩阵 */
	private Matrix baseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private Matrix suppMatrix = new Matrix();
	/**
	 * drawMatrix, rect and values are scratch objects reused on every call. getDisplayRect returns
	 * the shared rect, so its contents are only valid until the next call.
	 */
	private Matrix drawMatrix = new Matrix();
	private RectF rect = new RectF();
	private float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// ImageView applies setImageMatrix only in MATRIX scale type, so every transform below
		// depends on this line.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// 不超过上下限
				if (scale * factor > MAX_SCALE) {
					// Example: at scale 3.5 a pinch factor of 1.5 would give 5.25, so the factor
					// becomes 4 / 3.5 ≈ 1.143 and the scale lands exactly on 4.
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1.0f) {
					factor = 1.0f / scale;
				}
				// Scaling around the focus point keeps the spot between the fingers fixed;
				// checkAndApply then shifts away any gap this opens at the edges.
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The confirmed variant fires only once a second tap has become impossible, so a
				// double tap zooms without also clicking.
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// The 1.01 margin absorbs float error after pinching back to 1. Example: at 2.5
				// the factor is 1 / 2.5 = 0.4 (back to 1x); at 1 the factor is 2.5.
				float target = scale > 1.01f ? 1.0f : DOUBLE_TAP_SCALE;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				checkAndApply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1.01f) {
					// distanceX and distanceY are the previous position minus the current one, so
					// they are negated to move the image with the finger; at 1x dragging is
					// ignored.
					suppMatrix.postTranslate(-distanceX, -distanceY);
					checkAndApply();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/** 新图片或新尺寸：回到完整居中、1 倍 */
	private void resetMatrix() {
		if (suppMatrix == null) {
			// 父类构造时还没初始化
			return;
		}
		// Both matrices start over, so the zoom level is lost whenever the drawable or the size
		// changes.
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the size is 0, so baseMatrix stays the identity until onSizeChanged runs.
		// Example: a 1000×500 image in a 500×500 area scales by 0.5 to 500×250, offset 125 down.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		// Only the X scale is read. This works because every postScale here uses equal X and Y
		// factors and nothing rotates.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 图片在视图里的位置 */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// postConcat applies supp after base, so supp works in view pixels, matching the focus and
		// touch coordinates the gestures pass in.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** 不让图片拖出空白：比视图小的方向居中，比视图大的方向贴边 */
	private void checkAndApply() {
		RectF r = getDisplayRect();
		if (r != null) {
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			// Example: a view 500 wide, with an image spanning left -100 to right 300 (width 400).
			// This gives dx = (500 - 400) / 2 + 100 = 150, moving left to 50. For a wider image
			// with left at 20, dx = -20 pins it to the edge.
			if (r.width() <= viewWidth) {
				dx = (viewWidth - r.width()) / 2 - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < viewWidth) {
				dx = viewWidth - r.right;
			}
			if (r.height() <= viewHeight) {
				dy = (viewHeight - r.height()) / 2 - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < viewHeight) {
				dy = viewHeight - r.bottom;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// At 1x this returns false, so the pager takes every horizontal drag. The 0.5 px tolerance
		// stops rounding leftovers from blocking a page turn at an edge.
		if (getScale() <= 1.01f) {
			return false;
		}
		RectF r = getDisplayRect();
		if (r == null) {
			return false;
		}
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// direction < 0：左边还有图；direction > 0：右边还有图
		return direction < 0 ? r.left < -0.5f : r.right > viewWidth + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps this view receiving the whole
		// gesture, including the up that completes taps.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// 正在捏合时不让 ViewPager 抢走手势；单指拖动由 ViewPager 按 canScrollHorizontally 决定
			if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
				// Once disallowed, the parent stops intercepting for the rest of this gesture;
				// ViewGroup clears the flag again at the next down.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return true;
	}
}
