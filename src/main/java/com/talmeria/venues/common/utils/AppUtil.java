/*
 * Holds process-wide static state: the Application, its version name and code read once from the
 * package manager, and two push identifiers. init must run before getApplication, getString or
 * dpToPx are used, because those read the stored application; dpToPx converts through the default
 * display's density. The push identifiers are plain get/set pairs that start as "0".
 */
package com.talmeria.venues.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;

public class AppUtil {

    private static Application application;
    private static int versionCode;
    private static String versionName;
    private static final int RELEASE_SIGN = 739987672;
    /**
     * Both push identifiers read "0" until their setters are called.
     */
    private static String pushUserId = "0";
    private static String pushChannelId = "0";

    public static void init(Application application) {
        // Only the first call takes effect, and the application is stored before the package
        // lookup, so even a failed lookup makes later calls do nothing.
        if (AppUtil.application == null) {
            PackageManager pm;
            AppUtil.application = application;
            try {
                pm = AppUtil.application.getPackageManager();
                if (pm != null) {
                    // If the package cannot be found, versionName stays null and versionCode stays
                    // 0, because the catch leaves both fields untouched.
                    PackageInfo pi = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    versionName = pi.versionName;
                    versionCode = pi.versionCode;
                    Signature signature = Utils.getAppSignature(application);
                    if (signature != null) {
                        Arrays.hashCode(signature.toByteArray());
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void exit() {
        System.exit(0);
    }

    public static String getString(int resId) {
        // Throws a NullPointerException if init has not stored an application yet.
        return application.getString(resId);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8.0, so 8 px.
        return (int) ((dp * getDeviceDisplayMetrics(application).density) + 0.5f);
    }

    public static DisplayMetrics getDeviceDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // A new DisplayMetrics is filled on each call, so it reflects the display as it is at call
        // time.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    public static String getPushChannelId() {
        return pushChannelId;
    }

    public static void setPushChannelId(String pushChannelId) {
        AppUtil.pushChannelId = pushChannelId;
    }

    public static String getPushUserId() {
        return pushUserId;
    }

    public static void setPushUserId(String pushUserId) {
        AppUtil.pushUserId = pushUserId;
    }
}
