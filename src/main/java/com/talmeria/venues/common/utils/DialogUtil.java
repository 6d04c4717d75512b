/*
 * Keeps at most one waiting dialog per instance and shows toasts from any thread by running them
 * on the main looper.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talmeria.venues.common.ui.dialog.core.WaitingDialog;

/**
 * 等待对话框（每个实例管理自己的一个）和全局的Toast提示
 */
public class DialogUtil {
	private WaitingDialog mWaitingDialog;

	public void showWaiting(Context context, boolean cancelable) {
		// Closing the previous dialog first means repeated calls leave only one open and none left
		// undismissed.
		hideWaiting(context);
		mWaitingDialog = new WaitingDialog(context, cancelable, null);
		mWaitingDialog.show();
	}

	/**
	 * 没有显示中的等待对话框时什么也不做
	 */
	public void hideWaiting(Context context) {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	public static void shortToast(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void shortToast(int resId) {
		toast(AppUtil.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void longToast(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	private static void toast(final String text, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppUtil.getApplication(), text, duration).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main looper's queue.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
