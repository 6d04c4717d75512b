/*
 * Stand-in for Baidu Frontia's FrontiaPushMessageReceiver (the push SDK, which no registry serves):
 * turns the push stand-in's broadcasts into the callbacks the app's receiver implements.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles only message, notification-click and bind broadcasts, so onUnbind, onSetTags, onDelTags
 * and onListTags are never called in this stub, unlike Baidu's push SDK, which also reports unbind
 * and tag results through them.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushConstants.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		} else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		} else if (PushConstants.ACTION_RECEIVE.equals(action)
				&& PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
			int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			JSONObject content = new JSONObject();
			try {
				String text = intent.getStringExtra(PushConstants.EXTRA_CONTENT);
				if (text != null) {
					content = new JSONObject(text);
				}
			} catch (JSONException e) {
				errorCode = errorCode == 0 ? -1 : errorCode;
			}
			onBind(context, errorCode, content.optString("appid", null), content.optString("user_id", null),
					content.optString("channel_id", null), content.optString("request_id", null));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
