/*
 * Checks a server for a newer app build and offers to download it. checkUpdate posts an UpdateApp
 * request and compares the returned version with the installed versionCode from getVersion. When
 * the server version is higher, it hands off to showDialog, whose positive button starts an APK
 * download. The isStart flag marks a quiet check: no waiting dialog, no offline toast, no "up to
 * date" toast and no error toast.
 */
package com.talmeria.venues.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talmeria.venues.R;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.DownloadHelper;
import com.talmeria.venues.common.ui.dialog.core.AlertDialog;
import com.talmeria.venues.common.ui.dialog.core.WaitingDialog;
import com.talmeria.venues.model.v4.UpdateApp;

public class UpdateHelper {

	/**
	 * Single shared instance, created eagerly; the class keeps no fields besides it.
	 */
	private static UpdateHelper instance = new UpdateHelper();

	public static UpdateHelper getInstance() {
		return instance;
	}

	/**
	 * 
	 * 检查更新
	 */
	public void checkUpdate(final Activity context, final boolean isStart) {
		// An offline quiet check still goes on to the request; only a user-started check stops
		// here with a toast.
		if (!NetUtil.isNetworkConnected() && !isStart) {
			DialogUtil.shortToast(R.string.network_unavailable);
			return;
		}
		// Created in both modes but shown only for user-started checks, so each callback dismisses
		// it only if isShowing.
		final WaitingDialog dialog = WaitingDialog.create(context,"正在检查中...");
		if (!isStart)
			dialog.show();

		final int currentVersionCode = getVersion(context);
		UpdateApp.Input params=UpdateApp.Input.buildInput();
		API.post(params, UpdateApp.class, new API.SuccessListener<UpdateApp>() {

			@Override
			public void onResponse(UpdateApp response) {
				if(response==null)return;
				int version = response.version;
				String url = response.url;
				String update_info = response.update_info;
				int forced = response.forced;
				if (dialog.isShowing())dialog.dismiss();
				Log.i("testnet", "server version=" + version+ " client version="+currentVersionCode);
				// Any server version above the installed one prompts. With the fallback of 999
				// from getVersion, the server must report at least 1000.
				if (version > currentVersionCode) {
					showDialog(context, version, url, update_info,forced);
				} else if (!isStart) {
					DialogUtil.shortToast(R.string.already_up_to_date);
				}

			}

		}, new API.ErrorListener() {
			@Override
			public void onErrorResponse(APIError e) {
				if (dialog.isShowing()) dialog.dismiss();
				if (!isStart) DialogUtil.longToast(e.toString());
			}
		});
	}
	
	
	/**
	 * Builds a non-cancelable prompt. The negative button is added only when forced is 0, so a
	 * forced update offers just the update button.
	 */
	private void showDialog(final Activity context, final int version,final String url,final String update_info, int forced) {
		DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener, but only the positive one acts. The file name
				// is the current time in milliseconds, so each attempt gets a new name.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					if (FileUtils.isExternalStorageWritable()) {
						String filename = System.currentTimeMillis()+"";
						DownloadHelper.downloadApk(context, url, filename, "场管通下载中...");

					} else {
						DialogUtil.shortToast(R.string.download_tip_sdcard_unavaiable);
					}
				}
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("场管通");
		if (TextUtils.isEmpty(update_info)) {
			builder.setMessage("发现新版本了，是否更新?");
		} else {
			builder.setMessage("发现新版本了，是否更新? \n"+update_info);
		}

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.update_tip_normal,
				updateDialogClickListener).create();
		// 1代表强制更新，0代表不强制更新
		if (forced == 0) {
			builder.setNegativeButton(R.string.update_no,
					updateDialogClickListener).create();
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// Skipped while the activity is finishing, so no dialog is attached to a window that is
		// going away.
		if (!context.isFinishing())
			builder.show();
	}

	public int getVersion(Context context) {
		// This value is returned if the package lookup fails.
		int result = 999;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			result = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
