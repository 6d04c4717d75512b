/*
 * Handles two broadcasts. A package-added broadcast for this app's own package cancels the
 * download notification. A DownloadManager completion looks up the finished id in DownloadHelper's
 * task registry, reads the local file URI from that download's row, passes APK downloads to
 * WindowUtil.installApk and then removes the task. Ids that DownloadHelper returns no type for are
 * ignored.
 */
package com.talmeria.venues.receiver;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.talmeria.venues.R;
import com.talmeria.venues.common.net.DownloadHelper;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.WindowUtil;

/**
 * <p>
 * 功能：处理downloadmanager下载完成的广播
 * <p/>
 */
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		// 所有下载完成广播都会收到这接口，通过downlaodId区分不同的下载任务
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            if (context.getPackageName().equals(packageName)) {
                //安装完成后，取消下载通知
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(R.id.downloadNotifyId);
            }
        } else if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			// Falls back to -1 when the intent carries no download id extra.
			long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			DownloadHelper.DownloadType downloadType = DownloadHelper.getDownloadType(downloadId);

			if(downloadType != null){

				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);

				DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor cursor = downloadManager.query(query);

				if(cursor != null){

					String fileUri;
					try{

						// If the result is empty or lacks the column, the reads below throw, and
						// the catch turns that into the failure toast.
						cursor.moveToFirst();

						int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

						fileUri = cursor.getString(fileUriIdx);

						if(fileUri == null){
							DialogUtil.shortToast("下载文件失败！");
							return;
						}
					}catch(Exception e){
						DialogUtil.shortToast("下载文件失败！");
						return;
					}finally{
						// Runs on every path, including both early returns, so the cursor is
						// always closed.
						cursor.close();
					}

					switch (downloadType) {
						case APK:
							WindowUtil.installApk(context, Uri.parse(fileUri));
							break;

						default:
							break;
					}

					// 移除task
					DownloadHelper.removeDownloadTask(downloadId);

				}
			}

		}

	}
}
