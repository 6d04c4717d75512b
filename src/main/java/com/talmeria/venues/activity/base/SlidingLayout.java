/*
 * Swipe-back pane layout whose drag gestures can be switched off at run time.
 */
package com.talmeria.venues.activity.base;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Swipe-back frame of TitleActivity: the support SlidingPaneLayout does the sliding, and
 * disableSlide lets a screen keep horizontal drags for itself.
 */
public class SlidingLayout extends SlidingPaneLayout {

	/**
	 * While true, the layout neither intercepts nor handles touches, so child views receive
	 * horizontal drags.
	 */
	private boolean slideDisabled = false;

	public interface PanelSlideListener extends SlidingPaneLayout.PanelSlideListener {
	}

	public SlidingLayout(Context context) {
		super(context);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void disableSlide(boolean disable) {
		slideDisabled = disable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the superclass never sees the event, so no drag is tracked while sliding
		// is off.
		return !slideDisabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !slideDisabled && super.onTouchEvent(ev);
	}
}
