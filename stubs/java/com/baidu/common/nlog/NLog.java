/*
 * Stand-in for Baidu's NLog statistics library, a service behind remote servers that no registry
 * serves. Commands and page follows are accepted and dropped; the pure map helpers do their work.
 */
package com.baidu.common.nlog;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class NLog {

	public interface EventListener {
		void onHandler(Map<String, Object> event);
	}

	private static boolean initCompleted = false;

	public static void init(Context context, Object... params) {
		initCompleted = true;
	}

	public static boolean getInitCompleted() {
		return initCompleted;
	}

	public static void cmd(String command, Object... params) {
	}

	public static void follow(Context context, String name) {
	}

	public static void follow(Context context) {
	}

	public static void onResume(Fragment fragment, String name) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void exit() {
		initCompleted = false;
	}

	/**
	 * Builds a map from a flat key/value list; a key's trailing "=" is dropped.
	 */
	public static Map<String, Object> buildMap(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			String key = String.valueOf(keyValues[i]);
			if (key.endsWith("=")) {
				key = key.substring(0, key.length() - 1);
			}
			map.put(key, keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Merges the maps into a new one; a later map's value wins.
	 */
	public static Map<String, Object> mergeMap(Map<String, Object>... maps) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map<String, Object> each : maps) {
			if (each != null) {
				map.putAll(each);
			}
		}
		return map;
	}

	public static Integer safeInteger(Object value, Integer defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String safeString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}
}
