package com.talmeria.venues.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmeria.venues.R;

/**
 * Round countdown wheel of the order panel. Progress runs from 0 to 360, one turn. With showLast
 * the rim shows only the part still left (360 - progress) over the bar-coloured track; without it
 * the whole rim is drawn, around a status word.
 *
 * incrementProgress and setText are called from the panel's ticking thread, so they only change
 * fields and ask for a redraw with postInvalidate.
 */
public class ProgressWheel extends View {

	/** Progress units per tick: the panel ticks once a second over a 180 s window. */
	private static final int STEP = 2;

	/** Draw only the part of the turn still left, for the accept countdown. */
	public boolean showLast = false;

	/**
	 * Volatile so that onDraw on the UI thread sees values written by the ticking thread.
	 */
	volatile int progress = 0;
	private volatile String text = "";

	private int barColor = Color.parseColor("#dddddd");
	private int rimColor = Color.parseColor("#fa1a1f");
	private int circleColor = Color.WHITE;
	private int rimWidth = 20;
	private int textColor = Color.BLACK;
	private int textSize = 20;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
			barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
			rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
			circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
			rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, rimWidth);
			textColor = a.getColor(R.styleable.ProgressWheel_textColor, textColor);
			textSize = a.getDimensionPixelSize(R.styleable.ProgressWheel_textSize, textSize);
			if (a.hasValue(R.styleable.ProgressWheel_text)) {
				text = a.getString(R.styleable.ProgressWheel_text);
			}
			a.recycle();
		}
		rimPaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = rimWidth / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// The circle is centred in the padded area and sized by its shorter side. bounds is inset
		// by half the rim so the stroke stays inside.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left + half, top + half, left + size - half, top + size - half);

		circlePaint.setColor(circleColor);
		canvas.drawOval(bounds, circlePaint);

		rimPaint.setStrokeWidth(rimWidth);
		// Read once so both arcs use the same value while ticks continue.
		int done = progress;
		if (showLast) {
			rimPaint.setColor(barColor);
			canvas.drawArc(bounds, -90, 360, false, rimPaint);
			rimPaint.setColor(rimColor);
			// Starts done degrees after 12 o'clock. For example, progress 90 draws 270 degrees
			// from 3 o'clock clockwise back to the top.
			canvas.drawArc(bounds, -90 + done, 360 - done, false, rimPaint);
		} else {
			rimPaint.setColor(rimColor);
			canvas.drawArc(bounds, -90, 360, false, rimPaint);
		}

		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		// Read once because setText may change it from another thread. A null text draws nothing.
		String shown = text;
		if (shown != null) {
			// Shifting the centre by half of ascent plus descent centres the text vertically.
			float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(shown, bounds.centerX(), baseline, textPaint);
		}
	}

	/** One tick of the countdown; safe to call from any thread. */
	public synchronized void incrementProgress() {
		// Capped at 360. With STEP 2, 180 ticks fill one turn.
		progress = Math.min(360, progress + STEP);
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(360, progress));
		postInvalidate();
	}

	public synchronized void resetCount() {
		progress = 0;
		postInvalidate();
	}

	/** Safe to call from any thread. */
	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	/**
	 * These setters call invalidate, so they belong on the UI thread.
	 */
	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	/** Size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();
	}
}
