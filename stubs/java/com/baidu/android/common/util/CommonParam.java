/*
 * Stand-in for Baidu's CommonParam (part of SDKs that no registry serves): the device id (CUID) is
 * derived from the device's ANDROID_ID and the app's package.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class CommonParam {

	public static String getCUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = context.getPackageName() + ":" + androidId;
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
	}
}
