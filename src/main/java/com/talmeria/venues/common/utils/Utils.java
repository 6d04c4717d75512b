/*
 * Thin static helpers that forward to AppUtil and TextUtil or read Build and PackageManager data
 * for the running app.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.util.Locale;

public class Utils {

    public static int dp2px(int dp) {
        return AppUtil.dpToPx(dp);
    }

    public static String getMD5(String text) {
        return TextUtil.md5(text);
    }

    /**
     * 秒数转为 mm:ss，负数按 0 处理
     */
    public static String secondTimeToMinute(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 125 becomes "02:05"; minutes do not wrap at the hour, so 3725 becomes "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string rather than null.
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static boolean isEmptyOrBlank(String text) {
        // Text made only of whitespace counts as empty, so "  " returns true.
        return text == null || text.trim().length() == 0;
    }

    public static Signature getAppSignature(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is returned, or null when the package lists none.
            return pi.signatures != null && pi.signatures.length > 0 ? pi.signatures[0] : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
