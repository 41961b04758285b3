/*
 * Draws its drawable through one Matrix kept in mMatrix, with mScale tracking zoom relative to the
 * fitted size, from 1 to 4. fitCenter resets the matrix whenever the drawable or the view size
 * changes; pinch and double tap go through zoom, while drags translate the matrix directly, and
 * both then call fixEdges to pull the image back into view.
 */
package com.chinamobile.yunnan.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图用的 ImageView: 双指缩放, 双击放大/还原, 放大后可拖动
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	/** 相对于适应屏幕时的放大倍数 */
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fitted size drags are consumed but not applied, so the image cannot move.
				if (mScale > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixEdges();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					fitCenter();
				} else {
					// Double tap toggles: from fit it zooms 2x around the tap point, and from any
					// zoom it returns to fit.
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// 放大后拖动的是图片, 不是翻页
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		// Always returns true so both detectors keep receiving the whole gesture.
		return true;
	}

	/** 整张图居中显示在 View 里 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// mMatrix is checked because an overridden method called from the superclass constructor
		// runs before field initializers; a zero width means layout has not happened yet, and
		// onSizeChanged calls again later.
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		// The fit scale is the smaller ratio: a 2000x1000 image in a 1000x1000 view gives base
		// 0.5, drawn at 1000x500 and moved 250 down.
		float base = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(base, base);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * base) / 2, (getHeight() - d.getIntrinsicHeight() * base) / 2);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		// Clamps the total zoom: at mScale 3, a factor of 2 gives 4, so the matrix scales by 4/3
		// around the focus point.
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
		mScale = scale;
		fixEdges();
	}

	/** 图比 View 小的方向居中, 比 View 大的方向不留空白 */
	private void fixEdges() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		// Maps the drawable bounds to screen space, then shifts each axis by the correction from
		// shift.
		mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		// Smaller than the view: centre it, e.g. start 100 and end 500 in 1000 gives 300 - 100 =
		// 200. Larger: close a gap on either side, e.g. start 50 gives -50.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
