/*
 * Static accessors that store the current user's id, name, online flag and successful-payment
 * count in the "TalmeRia" preferences file, and an environment mode in a separate "nap" file. Each
 * call looks up the preferences through the application from AppUtil and writes with commit, which
 * blocks until the data is saved. Getters fall back to 0 for uid and payment count, "" for the
 * name and true for online. Keys are string literals repeated in each setter and getter, so a
 * rename must change both.
 */
package com.talmeria.venues.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talmeria.venues.base.NapEnvDefault;
import com.talmeria.venues.base.NapEnvType;

public class UserUtil {
	/**
	 * 保存当前uid
	 */
	public static void setCurrentUserId(int uid) {
		Application app = AppUtil.getApplication();

		SharedPreferences sp = app.getSharedPreferences("TalmeRia",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// commit writes synchronously, and its boolean result is not checked here.
		ed.putInt("uid", uid);
		ed.commit();
	}

	/**
	 * 获取当前uid
	 */
	public static int getCurrentUid() {
		Application app = AppUtil.getApplication();
		SharedPreferences sp = app.getSharedPreferences("TalmeRia",
				Context.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		return uid;
	}
	
	/**
	 * 缓存用户名
	 */
	public static void setUserName(String name) {
		Application app = AppUtil.getApplication();

		SharedPreferences sp = app.getSharedPreferences("TalmeRia",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("username", name);
		ed.commit();
	}

	/**
	 * 获取当前用户名
	 */
	public static String getUserName() {
		Application app = AppUtil.getApplication();
		SharedPreferences sp = app.getSharedPreferences("TalmeRia",
				Context.MODE_PRIVATE);
		String name = sp.getString("username", "");
		return name;
	}
	
	/**
	 * 设置在线状态
	 */
	public static void setIsOnline(boolean isonline) {
		Application app = AppUtil.getApplication();

		SharedPreferences sp = app.getSharedPreferences("TalmeRia",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("isonline", isonline);
		ed.commit();
	}

	/**
	 * 获取在线状态
	 */
	public static boolean isOnline() {
		Application app = AppUtil.getApplication();
		SharedPreferences sp = app.getSharedPreferences("TalmeRia",
				Context.MODE_PRIVATE);
		// A flag that was never saved reads as online.
		boolean isonline = sp.getBoolean("isonline", true);
		return isonline;
	}
	
	
	
	public static void setSuccessPayNumber(int number) {
		Application app = AppUtil.getApplication();

		SharedPreferences sp = app.getSharedPreferences("TalmeRia", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt("success_pay", number);
		ed.commit();
	}
	
	public static int getSuccessPayNumber() {
		Application app = AppUtil.getApplication();
		SharedPreferences sp = app.getSharedPreferences("TalmeRia",Context.MODE_PRIVATE);
		int num = sp.getInt("success_pay", 0);
		return num;
	}
	
	public static void setApkEnvMode(int envMode) {
		Application app = AppUtil.getApplication();

		// Stored in "nap" rather than "TalmeRia", so it is kept apart from the user fields.
		SharedPreferences sp = app.getSharedPreferences("nap", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt("apk_env_mode", envMode);
		ed.commit();
	}
	
	public static int getApkEnvMode(){
		Application app = AppUtil.getApplication();
		SharedPreferences sp = app.getSharedPreferences("nap",Context.MODE_PRIVATE);
		// With no saved mode, the default is NapEnvDefault.ENV_TYPE converted to an id by
		// NapEnvType.parseEnvTypeId.
		int envMode = sp.getInt("apk_env_mode", NapEnvType.parseEnvTypeId(NapEnvDefault.ENV_TYPE));
		return envMode;
	}
}
