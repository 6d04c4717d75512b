/*
 * Shows a ListDialog with three choices and a title. It then checks the title text, that the
 * button row is hidden, the row count, and that a click on a row reports the picked string through
 * the listener.
 */
package com.talmeria.venues.common.ui.dialog.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.venues.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

	@Test
	public void reportsThePickedChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListDialog dialog = ListDialog.create(activity, new String[] { "接受", "拒绝", "稍后" });
		dialog.setTitle("处理订单");
		final String[] picked = new String[1];
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked[0] = (String) parent.getItemAtPosition(position);
			}
		});
		dialog.show();
		// Idled so that anything show posts to the main thread has run before the dialog's views
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		// The latest dialog is the one just shown; it is cast back to ListDialog so its views can
		// be found.
		ListDialog shown = (ListDialog) ShadowDialog.getLatestDialog();
		assertEquals("处理订单", ((TextView) shown.findViewById(R.id.alert_dialog_title_text)).getText().toString());
		// no button labels: the button row is hidden
		assertEquals(View.GONE, shown.findViewById(R.id.button_box).getVisibility());
		ListView list = (ListView) shown.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		// A click on row 1 must pass the second string to the listener, which reads it with
		// getItemAtPosition.
		shadowOf(list).performItemClick(1);
		assertEquals("拒绝", picked[0]);
	}
}
