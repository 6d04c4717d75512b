package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.venues.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新容器：内容在顶部时向下拖动露出头部，拖过头部高度后松手即开始刷新
 * (UpdateHandle.onUpdate)，endUpdate 结束刷新并收起头部。
 *
 * The header sits above the top edge and is revealed by scrolling this view. Children overlap
 * as in a FrameLayout.
 */
public class PullDownView extends FrameLayout {

	/** Shortest time in ms a refresh is shown, for callers that report a result after it. */
	private static final int LIMIT = 1000;

	/**
	 * States go NORMAL, then PULL and RELEASE back and forth during a drag, then UPDATING, then
	 * NORMAL. A drag released in PULL goes straight back to NORMAL.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_UPDATING = 3;

	public interface UpdateHandle {
		void onUpdate();

		void onEndUpdate();
	}

	private UpdateHandle updateHandle;
	private View header;
	private ImageView headerArrow;
	private TextView headerText;
	private int headerHeight;
	private int maxDragHeight;
	private int touchSlop;

	private int state = STATE_NORMAL;
	private boolean enable = true;
	private boolean canPullDown = true;
	private boolean dragging = false;
	private float downX, downY;
	private Date lastUpdate;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		// The drag may reach three header heights unless the maxDragHeight attribute sets another
		// limit.
		maxDragHeight = headerHeight * 3;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullDownView);
			maxDragHeight = a.getDimensionPixelSize(R.styleable.PullDownView_maxDragHeight, maxDragHeight);
			a.recycle();
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = View.inflate(context, R.layout.vw_update_bar, null);
		headerArrow = (ImageView) header.findViewById(R.id.iv_content);
		headerText = (TextView) header.findViewById(R.id.tv_title);
		// The header is added in the constructor, before any children from XML, so it is child 0
		// and content starts at index 1.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The header is laid out just above the top edge; scrolling up by its height reveals it.
		header.layout(0, -headerHeight, right - left, 0);
	}

	/**
	 * The view whose scroll position decides whether a pull may start: the first child after the
	 * header unless a subclass says otherwise. Not called before the first touch.
	 */
	protected View getContentView() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		// With no content view a pull may always start. Otherwise it starts only when the content
		// cannot scroll further up.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, or when pulling is off, touches go to the children unchanged.
		if (!enable || !canPullDown || state == STATE_UPDATING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A pull starts only after the finger moves down by more than the touch slop, moves
			// more down than sideways, and the content is at its top. downY is then reset so the
			// header starts from 0.
			if (dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isContentAtTop()) {
				dragging = true;
				downY = ev.getY();
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, which then gets
		// ACTION_CANCEL.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enable || !canPullDown || state == STATE_UPDATING) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Claiming the down keeps move events coming when no child took the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dy = event.getY() - downY;
				// The same start test as in onInterceptTouchEvent, for gestures that reached this
				// view without being intercepted.
				if (dy > touchSlop && dy > Math.abs(event.getX() - downX) && isContentAtTop()) {
					dragging = true;
					downY = event.getY();
				}
				return true;
			}
			// Half the finger travel, so the header follows with some resistance.
			int distance = (int) Math.max(0, Math.min(maxDragHeight, (event.getY() - downY) / 2));
			// For example, a 300 px finger move reveals 150 px. The value is kept between 0 and
			// maxDragHeight, so moving back above the start leaves the header hidden.
			scrollTo(0, -distance);
			// Reaching the full header height arms the refresh. Dragging back below it disarms it.
			setState(distance >= headerHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Only a drag released in RELEASE starts a refresh. Otherwise the header snaps
				// shut.
				if (state == STATE_RELEASE) {
					update();
				} else {
					scrollTo(0, 0);
					setState(STATE_NORMAL);
				}
			}
			return true;
		}
		return true;
	}

	private void setState(int newState) {
		// Repeated moves in the same state skip the view updates, so the time text is only rebuilt
		// when the state changes.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (newState) {
		case STATE_PULL:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setImageResource(R.drawable.pulldown__arrow_down);
			headerText.setText(withTime(R.string.drop_dowm));
			break;
		case STATE_RELEASE:
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setImageResource(R.drawable.pulldown_arrow_up);
			headerText.setText(withTime(R.string.release_update));
			break;
		case STATE_UPDATING:
			headerArrow.setVisibility(View.INVISIBLE);
			headerText.setText(R.string.doing_update);
			break;
		}
	}

	/** The state word, with the time of the last refresh on a second line once there was one. */
	private String withTime(int resId) {
		String text = getContext().getString(resId);
		if (lastUpdate == null) {
			return text;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(lastUpdate);
		String time;
		// Today means the same year and day of year in the default time zone. Other days also show
		// month and day.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			time = getContext().getString(R.string.today) + " "
					+ new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastUpdate);
		} else {
			time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(lastUpdate);
		}
		return text + "\n" + getContext().getString(R.string.update_time, time);
	}

	public void setUpdateHandle(UpdateHandle handle) {
		updateHandle = handle;
	}

	/** Shows the header as refreshing and asks the handle to load. */
	public void update() {
		// A second call during a refresh is ignored, so onUpdate runs once per refresh.
		if (state == STATE_UPDATING) {
			return;
		}
		setState(STATE_UPDATING);
		// Shows the header fully while loading, also when update is called from code without a
		// drag.
		scrollTo(0, -headerHeight);
		if (updateHandle != null) {
			updateHandle.onUpdate();
		}
	}

	/** Ends a running refresh; otherwise it only records the time. */
	public void endUpdate(Date date) {
		// The time is kept even when no refresh is running, so the next pull shows it.
		lastUpdate = date;
		if (state != STATE_UPDATING) {
			return;
		}
		setState(STATE_NORMAL);
		scrollTo(0, 0);
		// onEndUpdate runs only for a refresh that was running.
		if (updateHandle != null) {
			updateHandle.onEndUpdate();
		}
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public boolean isCanPullDown() {
		return canPullDown;
	}

	public int getLimit() {
		return LIMIT;
	}
}
