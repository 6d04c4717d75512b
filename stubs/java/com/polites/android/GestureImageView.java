/*
 * Stand-in for com.polites.android.GestureImageView, a third-party view that the app used in a
 * locally modified copy and that no package registry serves. Written here from its callers
 * (ImageBrowserActivity, GalleryViewPager): it extends the app's RecyclingImageView so it can bind
 * a URL, zooms with a pinch and pans with a drag, reports a tap as a click, and tells the pager
 * when it may take a swipe (pagerCanScroll, onLeftSide, onRightSide).
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.talmeria.venues.common.net.RecyclingImageView;

public class GestureImageView extends RecyclingImageView {

	private static final float MAX_ZOOM = 5f;

	/** Scale at which the image is unzoomed; 0 until set or computed to fit the view. */
	private float startingScale = 0;
	private float scale = 1;
	/** Where the image centre sits, in view coordinates. */
	private float centerX, centerY;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float base = fitScale();
				float newScale = Math.max(base, Math.min(base * MAX_ZOOM, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				// Zoom about the fingers' focus: the point under it stays under it.
				centerX = detector.getFocusX() + (centerX - detector.getFocusX()) * factor;
				centerY = detector.getFocusY() + (centerY - detector.getFocusY()) * factor;
				scale = newScale;
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				centerX -= distanceX;
				centerY -= distanceY;
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/** The fit-to-view scale; the image starts centred at it and never zooms out past it. */
	public void setStartingScale(float startingScale) {
		this.startingScale = startingScale;
		reset();
	}

	/** True while the image is not zoomed in, so a swipe belongs to the pager. */
	public boolean pagerCanScroll() {
		return scale <= fitScale();
	}

	/** True when the image's left edge is in view (panned fully right, or narrower than the view). */
	public boolean onLeftSide() {
		return centerX - scaledWidth() / 2 >= -0.5f;
	}

	/** True when the image's right edge is in view. */
	public boolean onRightSide() {
		return centerX + scaledWidth() / 2 <= getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private float fitScale() {
		if (startingScale > 0) {
			return startingScale;
		}
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return 1;
		}
		return Math.min(1f * getWidth() / d.getIntrinsicWidth(), 1f * getHeight() / d.getIntrinsicHeight());
	}

	private float scaledWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth() * scale;
	}

	private float scaledHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight() * scale;
	}

	private void reset() {
		scale = fitScale();
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
		applyMatrix();
	}

	/** Keeps the image covering the view where it is larger, centred where it is smaller. */
	private void clampCenter() {
		float halfW = scaledWidth() / 2, halfH = scaledHeight() / 2;
		if (halfW * 2 <= getWidth()) {
			centerX = getWidth() / 2f;
		} else {
			centerX = Math.max(getWidth() - halfW, Math.min(halfW, centerX));
		}
		if (halfH * 2 <= getHeight()) {
			centerY = getHeight() / 2f;
		} else {
			centerY = Math.max(getHeight() - halfH, Math.min(halfH, centerY));
		}
	}

	private void applyMatrix() {
		// ImageView's constructor may set a drawable before this class's fields exist.
		if (matrix == null || getDrawable() == null) {
			return;
		}
		clampCenter();
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(centerX - scaledWidth() / 2, centerY - scaledHeight() / 2);
		setImageMatrix(matrix);
	}
}
