/*
 * Tests PullListView inside a bare activity: a header set without a footer must be added hidden,
 * and turning the swipe menu off must close a row opened by a left swipe. Rows builds 60-pixel
 * rows, each a front view over a back view, tagged "front" and "back". The touch helper sends
 * events straight to the inner ListView and advances the main looper by 100 ms after each one.
 */
package com.talmeria.venues.common.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talmeria.venues.activity.base.BaseListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {
	/**
	 * Rebuilt before each test around a new ListView child.
	 */
	private PullListView list;

	/** Rows with a front layer over a back menu, tagged as the swipe listener finds them. */
	private static class Rows extends BaseListAdapter<String> {
		Rows(Context context) {
			super(context);
		}

		/**
		 * load does nothing and backward loading is off, so only rows the test appends appear.
		 */
		public void load(boolean isLoadMore, boolean isForwardLoad) {
		}

		public boolean isBackwardLoadEnable() {
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout row = new FrameLayout(mContext);
			row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
			View back = new View(mContext), front = new View(mContext);
			// The back view starts hidden under the front, and the test reads the front's
			// translation to tell whether the row is open.
			back.setTag("back");
			back.setVisibility(View.GONE);
			front.setTag("front");
			row.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
			row.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
			return row;
		}
	}

	/** A pull list holding its ListView, on screen. */
	@Before
	public void show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullListView(activity);
		// The pull list gets a plain ListView as its child before it is put on screen.
		list.addView(new ListView(activity));
		activity.setContentView(list);
	}

	private void idle() {
		// Advances the main looper clock by one second, so delayed posts and animations have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both now, and there is no meta state.
		long now = SystemClock.uptimeMillis();
		list.getListView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void headerWithoutFooterIsAddedHidden() {
		View header = new View(list.getContext());
		// The footer is cleared so that only the header is counted.
		list.setLoadFooterView(null, null);
		list.setLoadHeaderView(header, null);
		list.setAdapter(new Rows(list.getContext()));
		// Exactly one header view is attached, and it starts out GONE.
		assertEquals(1, list.getHeaderViewCount());
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void turningTheSwipeMenuOffClosesTheOpenRow() {
		Rows rows = new Rows(list.getContext());
		rows.append(Arrays.asList("a", "b"));
		list.setAdapter(rows);
		list.setOpenSwipeMenu(true);
		idle();
		View row = list.getListView().getChildAt(0);
		int[] at = new int[2];
		list.getListView().getLocationOnScreen(at);
		// 250 px into the list and halfway down the first 60 px row; the swipe below moves 200 px
		// to the left.
		float x = at[0] + 250, y = at[1] + row.getTop() + 30;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x - 200, y);
		touch(MotionEvent.ACTION_UP, x - 200, y);
		idle();
		View front = row.findViewWithTag("front");
		// The front layer has moved left, so the row is open.
		assertTrue(front.getTranslationX() < 0);

		list.setOpenSwipeMenu(false);
		idle();
		// With the menu turned off, the front layer is back at zero.
		assertEquals(0f, front.getTranslationX(), 0f);
	}
}
