/*
 * Lets a ViewPager of zoomable images change pages only when the shown image allows it.
 * mCurrentView is set from outside to the current page's GestureImageView, and both touch handlers
 * pass an event on to ViewPager only if that view says the pager may scroll, or if the drag heads
 * away from an edge the image already shows. handleMotionEvent keeps the down point in last and
 * turns later move or up events into x and y offsets from it.
 */
package com.talmeria.venues.activity.common;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.polites.android.GestureImageView;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Position of the first pointer at the last ACTION_DOWN; move and up events are measured
	 * against it.
	 */
	PointF last;
	public GestureImageView mCurrentView;

	/**
	 * Returns null for down and every other action, so callers treat null as having no drag
	 * direction. For a down at x=100 followed by a move to x=60, it returns {-40, dy}.
	 */
	private float[] handleMotionEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			last = new PointF(ev.getX(0), ev.getY(0));
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(ev.getX(0), ev.getY(0));
			return new float[] { curr.x - last.x, curr.y - last.y };
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		// An up event always reaches ViewPager first so it can finish any drag or fling it
		// started, even when the checks below leave flag false.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}
		float[] deltas = handleMotionEvent(event);
		if (mCurrentView != null && mCurrentView.pagerCanScroll()) {
			flag = super.onTouchEvent(event);
		} else {
			// A leftward drag (negative dx) is passed on only when the image shows its right edge,
			// and a rightward drag only at its left edge; for example, dx=-40 with onRightSide
			// true moves toward the next page.
			if (deltas != null && mCurrentView.onRightSide()
					&& deltas[0] < 0) {
				flag = super.onTouchEvent(event);
			} else if (deltas != null && mCurrentView.onLeftSide()
					&& deltas[0] > 0) {
				flag = super.onTouchEvent(event);
			} else if (deltas == null
					&& (mCurrentView.onLeftSide() || mCurrentView
							.onRightSide())) {
				flag = super.onTouchEvent(event);
			}
		}
		return flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean flag = false;
		// Any IllegalArgumentException thrown here is swallowed, leaving flag false so the child
		// view keeps the event.
		try {
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				super.onInterceptTouchEvent(event);
			}
			float[] deltas = handleMotionEvent(event);

			if (mCurrentView != null) {
				if (mCurrentView.pagerCanScroll()) {
					flag = super.onInterceptTouchEvent(event);
				} else {

					if (deltas != null && mCurrentView.onRightSide()
							&& deltas[0] < 0) {
						flag = super.onInterceptTouchEvent(event);
					} else if (deltas != null && mCurrentView.onLeftSide()
							&& deltas[0] > 0) {
						flag = super.onInterceptTouchEvent(event);
					} else if (deltas == null
							&& (mCurrentView.onLeftSide() || mCurrentView
									.onRightSide())) {
						flag = super.onInterceptTouchEvent(event);
					}
				}
			}
		} catch (IllegalArgumentException e) {
		}
		return flag;
	}
}
