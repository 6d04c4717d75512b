/*
 * Encodes a bitmap as JPEG bytes in memory at the given quality, returning null when compression
 * reports failure.
 */
package com.talmeria.venues.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 按quality压缩为JPEG数据，失败时返回null
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
			return null;
		}
		return out.toByteArray();
	}
}
