/*
 * Stand-in for Baidu push's PushManager (the push service is behind remote servers and no registry
 * serves its SDK). startWork binds at once: it derives the user and channel ids from the app and its
 * api key and answers the app's push receiver with a bind broadcast, as the SDK does.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 30602); // no api key: the bind fails
		} else {
			String seed = context.getPackageName() + ":" + apiKey;
			JSONObject content = new JSONObject();
			try {
				content.put("appid", digits(seed + ":app"));
				content.put("user_id", digits(seed + ":user"));
				content.put("channel_id", digits(seed + ":channel"));
				content.put("request_id", String.valueOf(System.currentTimeMillis()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushConstants.EXTRA_CONTENT, content.toString());
		}
		context.sendBroadcast(intent);
	}

	private static String digits(String seed) {
		return Long.toString(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}
}
