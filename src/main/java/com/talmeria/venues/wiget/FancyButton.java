/*
 * Builds a clickable, focusable LinearLayout that centres one TextView. Its background is a
 * StateListDrawable of two rounded rectangles, one for the pressed state and one for all other
 * states. Every style value starts from a default set in code and is replaced only by an attribute
 * present in XML. The code-only constructor keeps the defaults and an empty label.
 */
package com.talmeria.venues.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.venues.R;

/**
 * Rounded, colour-filled button with a centred label, styled from the FancyButtonsAttrs
 * attributes: text, textColor, textSize, radius, defaultColor, focusColor (pressed),
 * borderColor and borderWidth.
 */
public class FancyButton extends LinearLayout {

	public FancyButton(Context context) {
		this(context, null);
	}

	public FancyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		String text = null;
		int textColor = Color.WHITE;
		// The default text size is 15sp converted to pixels, so the label is later set with
		// COMPLEX_UNIT_PX to avoid scaling it twice.
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		int radius = 0;
		int defaultColor = Color.BLACK;
		int focusColor = Color.DKGRAY;
		int borderColor = Color.TRANSPARENT;
		int borderWidth = 0;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyButtonsAttrs);
			text = a.getString(R.styleable.FancyButtonsAttrs_text);
			textColor = a.getColor(R.styleable.FancyButtonsAttrs_textColor, textColor);
			textSize = a.getDimensionPixelSize(R.styleable.FancyButtonsAttrs_textSize, textSize);
			radius = a.getDimensionPixelSize(R.styleable.FancyButtonsAttrs_radius, radius);
			defaultColor = a.getColor(R.styleable.FancyButtonsAttrs_defaultColor, defaultColor);
			focusColor = a.getColor(R.styleable.FancyButtonsAttrs_focusColor, focusColor);
			borderColor = a.getColor(R.styleable.FancyButtonsAttrs_borderColor, borderColor);
			borderWidth = a.getDimensionPixelSize(R.styleable.FancyButtonsAttrs_borderWidth, borderWidth);
			a.recycle();
		}
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);

		StateListDrawable background = new StateListDrawable();
		// The pressed state is added first because StateListDrawable picks the first matching
		// entry, and the empty state set matches everything.
		background.addState(new int[] { android.R.attr.state_pressed }, shape(focusColor, radius, borderColor, borderWidth));
		background.addState(new int[] {}, shape(defaultColor, radius, borderColor, borderWidth));
		setBackgroundDrawable(background);

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setGravity(Gravity.CENTER);
		// The label takes on this layout's pressed and other drawable states instead of tracking
		// its own.
		textView.setDuplicateParentStateEnabled(true);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private static GradientDrawable shape(int color, int radius, int borderColor, int borderWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		// A border is stroked only for a positive width; the default width of 0 leaves none,
		// whatever borderColor says.
		if (borderWidth > 0) {
			drawable.setStroke(borderWidth, borderColor);
		}
		return drawable;
	}
}
