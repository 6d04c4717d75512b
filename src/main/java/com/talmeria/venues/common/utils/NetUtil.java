/*
 * Reads the active network from ConnectivityManager to answer connectivity questions and to
 * classify the link as wifi, a wap access point, other or none. It also builds a Proxy from the
 * system default proxy host and port. Most methods use the application context; checkNetworkType
 * takes one from the caller.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Locale;

/**
 * 网络状态工具
 */
public class NetUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service yields null, which every caller here treats as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo(AppUtil.getApplication());
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo(AppUtil.getApplication());
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否连着3G或更快的移动网络
	 */
	public static boolean is3GConnected() {
		NetworkInfo info = getActiveNetworkInfo(AppUtil.getApplication());
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// The listed older and unknown subtypes count as slow; every other mobile subtype,
		// including ones not listed here, counts as 3G or faster.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return true;
		}
	}

	/**
	 * 网络类型：wifi；走运营商wap代理的接入点为接入点名（如cmwap）；其他直连的网络为other；没有网络为none
	 */
	public static String checkNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// Example: an extra info of "CMWAP" returns "cmwap", while "cmnet" returns "other".
		if (apn != null && apn.toLowerCase(Locale.US).contains("wap")) {
			return apn.toLowerCase(Locale.US);
		}
		return "other";
	}

	/**
	 * 系统（接入点）设置的代理，直连时为null
	 */
	@SuppressWarnings("deprecation")
	public static Proxy getProxy() {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// An empty host or a non-positive port means no proxy is set.
		if (TextUtils.isEmpty(host) || port <= 0) {
			return null;
		}
		return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
	}
}
