package com.talmeria.venues.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmeria.venues.common.utils.Utils;

/**
 * Small red count bubble drawn over a corner of its target view. The constructor puts the target
 * into a new FrameLayout at the target's place in its parent, and the badge sits on top of it.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setMinWidth(Utils.dp2px(16));
		setPadding(Utils.dp2px(4), 0, Utils.dp2px(4), 0);
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(Color.parseColor("#fa1a1f"));
		bubble.setCornerRadius(Utils.dp2px(8));
		setBackgroundDrawable(bubble);
		// Starts hidden until show() is called.
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		// Call once per target. A second badge would wrap this frame in another frame.
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent != null) {
			// The frame takes the target's index and layout params, so the parent lays it out as
			// it laid out the target.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, lp);
		}
		// Without a parent the frame is attached nowhere, and the caller has to add it.
		container.addView(target);
		// Added after the target, so it is drawn on top.
		container.addView(this);
		applyPosition();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	private void applyPosition() {
		int gravity;
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_TOP_RIGHT:
		default:
			// Unknown positions fall back to top right.
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// Height is fixed at 16 dp, the same as the minimum width and twice the 8 dp corner
		// radius, so a single digit shows as a circle.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(16), gravity));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
