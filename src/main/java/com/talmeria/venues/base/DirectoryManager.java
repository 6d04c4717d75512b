/*
 * Resolves the app's storage directories and passes SD card mount changes on to registered
 * listeners. init must run first: it stores the application context that getDirectory uses and
 * registers one receiver for media broadcasts. getDirectory uses the external app files directory
 * when it is writable and internal files otherwise, and creates the named subdirectory on each
 * call.
 */
package com.talmeria.venues.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talmeria.venues.common.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用的目录管理：SD卡可写时目录在SD卡上（Android/data/包名/files），否则在应用私有目录下。
 * SD卡挂载状态变化时通知监听者，以便切换缓存目录。使用前须调用init。
 */
public class DirectoryManager {

	public enum DIR {
		/** 接口返回的实体缓存 */
		ENTITY("entity"),
		/** 下载的数据文件 */
		DATA("data"),
		/** 网络缓存 */
		CACHE("cache"),
		/** 下载的安装包 */
		APK("apk"),
		/** 语音文件 */
		VOICE("voice");

		private final String name;

		DIR(String name) {
			this.name = name;
		}
	}

	public interface SdcardStatusListener {
		enum SDCARD_STATUS {
			MOUNTED, UNMOUNTED
		}

		void onChange(SDCARD_STATUS status);
	}

	private static Context sContext;
	/**
	 * A copy-on-write list lets listeners be added or removed on any thread while the receiver
	 * iterates a snapshot.
	 */
	private static final List<SdcardStatusListener> sListeners = new CopyOnWriteArrayList<SdcardStatusListener>();

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data uri, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		sContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only ACTION_MEDIA_MOUNTED counts as mounted; unmounted, removed and eject all
				// report UNMOUNTED.
				SdcardStatusListener.SDCARD_STATUS status = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
						? SdcardStatusListener.SDCARD_STATUS.MOUNTED : SdcardStatusListener.SDCARD_STATUS.UNMOUNTED;
				for (SdcardStatusListener listener : sListeners) {
					listener.onChange(status);
				}
			}
		}, filter);
	}

	/**
	 * 取目录，不存在时创建
	 */
	public static File getDirectory(DIR dir) {
		File base = null;
		if (FileUtils.isExternalStorageWritable()) {
			// getExternalFilesDir can return null when storage is not available, and the null
			// check below then falls back to internal storage.
			base = sContext.getExternalFilesDir(null);
		}
		if (base == null) {
			base = sContext.getFilesDir();
		}
		File directory = new File(base, dir.name);
		// This runs on every lookup, so a directory removed in the meantime is made again; mkdirs
		// does nothing when the directory already exists.
		directory.mkdirs();
		return directory;
	}

	public static void addSdCardListener(SdcardStatusListener listener) {
		sListeners.add(listener);
	}

	public static void removeSdCardListener(SdcardStatusListener listener) {
		sListeners.remove(listener);
	}
}
