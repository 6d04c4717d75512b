/*
 * Stand-in for Baidu's statistics SDK (StatService), a service behind remote servers that no
 * registry serves: events and page views are accepted and dropped.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onEvent(Context context, String eventId, String label, int count) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
