/*
 * Static helpers write bytes or Gson-encoded objects as UTF-8 JSON to a path, read them back,
 * delete files, copy streams and close quietly. Boolean and nullable results take the place of
 * exceptions, except in copyStreamToFile.
 */
package com.talmeria.venues.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * 文件读写工具；实体以JSON保存
 */
public class FileUtils {

	public static boolean writeFile(String path, byte[] data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			// A parent that cannot be created makes the open below fail, and the method then
			// returns false.
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean writeEntity(Object entity, String path) {
		try {
			return writeFile(path, GsonUtil.createBuilder().toJson(entity).getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 文件不存在或读取失败时返回null
	 */
	public static <T> T readEntity(String path, Class<T> clazz) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Reader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			return GsonUtil.createBuilder().fromJson(in, clazz);
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean delFile(String path) {
		File file = new File(path);
		// Returns true when the file is already absent, so deleting twice succeeds.
		return !file.exists() || file.delete();
	}

	/**
	 * The output file is closed even on failure, but the input stream stays open and is the
	 * caller's to close.
	 */
	public static void copyStreamToFile(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Errors on close are swallowed so the method can run inside finally blocks.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
