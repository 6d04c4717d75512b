/*
 * Stand-in for the JPush SDK's JPushInterface (a push service behind remote servers that no registry
 * serves): the lifecycle calls the app makes do nothing here.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
