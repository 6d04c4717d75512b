/*
 * Writes log lines to text files on external storage, starting a new file for each 15-minute slot
 * of the clock. One lazily created instance holds the folder, the current file name and the open
 * stream. writeToFile queues each line on a single worker thread, which rotates the file through
 * checkFile before appending, so lines are written in the order they were queued.
 */
package com.talmeria.venues.common.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件日志记录器
 * 
 */
public class FileLogger {

	/** 日志文件后缀 */
	private static final String SUFFIX = ".txt";

	/** TAG标志 */
	private static final String TAG = "Logger";

	/** 单线程FIFO队列 */
	private ExecutorService mWorkingQueue = Executors.newSingleThreadExecutor();

	/** 单例 */
	private static volatile FileLogger mInstance = null;

	/** 默认路径 */
	private File mBaseFile = null;

	/** 当前记录日志文件名 */
	private String mCurrentFilename = null;

	/** 操作日志的写出流 */
	private FileOutputStream mWriter = null;

	/** 构造方法，初始化默认存储路径 */
	private FileLogger() {
		// Without mounted external storage, or when the folder cannot be created, mBaseFile stays
		// null, no stream is opened, and writeToFile drops every line.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mBaseFile = new File(Environment.getExternalStorageDirectory(),
					"Android/data/com.talmeria.venues/files/log");
			boolean result = false;
			if (!mBaseFile.exists()) {
				result = mBaseFile.mkdirs();
			} else {
				result = true;
			}
			if (result) {
				checkFile();
			} else {
				mBaseFile = null;
			}
		} else {
			Log.e(TAG, "sd card can not found");
		}
	}

	/**
	 * 获取单例
	 */
	public static FileLogger getInstance() {
		// Double-checked locking; the volatile field keeps other threads from seeing a half-built
		// instance.
		if (null == mInstance) {
			synchronized (FileLogger.class) {
				if (null == mInstance) {
					mInstance = new FileLogger();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 检查文件有效性
	 */
	private boolean checkFile() {
		boolean result = false;
		if (null != mBaseFile) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(Calendar.getInstance().get(Calendar.YEAR))
						.append("-");
				// Calendar.MONTH is zero-based, hence the plus one.
				sb.append(Calendar.getInstance().get(Calendar.MONTH) + 1)
						.append("-");
				sb.append(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
						.append("-");
				sb.append(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
						.append("-");
				int t = Calendar.getInstance().get(Calendar.MINUTE);
				// Minutes round down to their quarter hour: at 14:37 the name ends in 14-30, and
				// lines stay in that file until the slot changes.
				t = t - t % 15;
				sb.append(t);
				String filename = sb.toString();
				// Within the same slot an open stream is reused; a new slot closes the old stream
				// and opens the new file in append mode, so a restart within a slot keeps earlier
				// lines.
				if (!filename.equals(mCurrentFilename)) {
					closeCurrentFile();
					mCurrentFilename = filename;
					File logFile = new File(mBaseFile, mCurrentFilename
							+ SUFFIX);
					Log.d(TAG, "filename = " + logFile.getAbsolutePath());
					try {
						mWriter = new FileOutputStream(logFile, true);
						result = true;
					} catch (FileNotFoundException e) {
						Log.e(TAG, "log file create failed", e);
						mWriter = null;
					}
				} else if (null != mWriter) {
					result = true;
				}
			} catch (NumberFormatException nfe) {
				mWriter = null;
			}
		}
		return result;
	}

	/**
	 * 关闭当前日志文件
	 */
	private void closeCurrentFile() {
		if (null != mWriter) {
			try {
				mWriter.flush();
				mWriter.close();
				mWriter = null;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.e(TAG, "log file[" + mCurrentFilename + "] close error", ioe);
			}
		}
	}

	/**
	 * 日志记录（按每15分钟分割文件）
	 */
	public void writeToFile(final String level, final String log) {
		// The null check runs on the caller's thread; when no stream is open, the line is dropped
		// without being queued.
		if (null != mWriter) {
			mWorkingQueue.execute(new Runnable() {
				@Override
				public void run() {
					if (checkFile()) {
						try {
							// Each line is stored as [LEVEL:x] text plus the platform line
							// separator, encoded as UTF-8.
							mWriter.write(String.format("[LEVEL:%s] %s%n",
									level, log).getBytes("utf-8"));
						} catch (IOException ioe) {
							Log.e(TAG, "log writer error", ioe);
						}
					}
				}
			});
		}
	}

}
