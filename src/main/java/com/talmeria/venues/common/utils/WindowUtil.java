/*
 * Starts the system package installer for an apk Uri and reports the screen size in pixels from
 * AppUtil's display metrics.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 窗口与系统界面相关的工具
 */
public class WindowUtil {

	/**
	 * 打开系统安装界面安装apk，context可以不是Activity
	 */
	public static void installApk(Context context, Uri apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apk, "application/vnd.android.package-archive");
		// Without NEW_TASK, starting an activity from an application or service context throws at
		// startActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getScreenWidth(Context context) {
		return AppUtil.getDeviceDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return AppUtil.getDeviceDisplayMetrics(context).heightPixels;
	}
}
