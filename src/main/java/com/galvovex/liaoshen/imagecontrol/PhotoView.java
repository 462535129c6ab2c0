/*
 * Displays a drawable through an image matrix made of baseMatrix, which fits and centres the
 * drawable inside the padded view, followed by suppMatrix. Pinch, double-tap and drag gestures
 * each change suppMatrix. Each change then goes through checkAndApply, which shifts the picture
 * back to the centre or the edges before setting the combined matrix. A new drawable, a new
 * resource or a new view size resets the zoom to 1 and recomputes the fit.
 */
package com.galvovex.liaoshen.imagecontrol;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动。
 * The picture is fitted to the view's centre; while it is not zoomed, one-finger touches are left
 * to the parent so a ViewPager can still turn the page.
 */
public class PhotoView extends ImageView {
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 4.0f;

	/** Fits the drawable into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag on top of baseMatrix. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		// setImageMatrix only affects drawing in the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Only steps toward the allowed range are applied, so pinching out at 4x or in at
				// 1x does nothing.
				if ((scale < MAX_SCALE && factor > 1f) || (scale > MIN_SCALE && factor < 1f)) {
					// Clamping keeps the zoom between 1 and 4; scale 3.5 with factor 1.5 targets
					// 4, a relative step of 4 / 3.5, about 1.14, around the pinch focus.
					float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
					suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
					checkAndApply();
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below 2x a double tap zooms to 2x at the tapped point; at 2x or more it returns
				// to 1x, so from 3x it scales by 1/3.
				float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				checkAndApply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans are skipped during a pinch so the focus-point scaling is not shifted by the
				// fingers' movement.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// GestureDetector reports the previous point minus the current one, so the
				// distances are negated to move the picture with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/** The zoom the user has applied; 1 is the fitted picture. */
	public float getScale() {
		suppMatrix.getValues(values);
		// Reads only suppMatrix, so the fit from baseMatrix is left out; every scale step is
		// uniform and nothing rotates, so the x scale is the zoom factor.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (getParent() != null) {
			// 放大后由本视图处理拖动，否则交给父视图翻页
			getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consumes every event once a drawable is set, so both detectors see the whole gesture,
		// including the ups that complete double taps.
		return true;
	}

	private void resetMatrix() {
		if (suppMatrix == null) {
			// ImageView's constructor may set a drawable before this view's fields exist
			return;
		}
		suppMatrix.reset();
		updateBaseMatrix();
		// The zoom is dropped on each reset, so a new picture or size always starts at the fitted
		// 1x view.
		setImageMatrix(getDrawMatrix());
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a drawable, a laid-out size or an intrinsic size (a colour drawable reports -1),
		// the base stays the identity and the drawable is drawn unscaled from the top left.
		if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		// A 2000x1000 picture in a 1000x1500 view is scaled by 0.5 to 1000x500 and moved 500 px
		// down to centre it.
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after the fit, so zoom and pan work in view coordinates
		// and gesture focus points can be used directly.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** Keeps the zoomed picture over the view: centred when smaller, no gap at an edge when larger. */
	private void checkAndApply() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDrawMatrix().mapRect(rect);
			float dx = 0, dy = 0;
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			// A 1000 px view showing an 800 px-wide picture at left 50 gets dx = 100 - 50 = 50,
			// which centres it; a 2000 px picture at left 30 gets dx = -30, which closes the gap.
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(getDrawMatrix());
	}
}
