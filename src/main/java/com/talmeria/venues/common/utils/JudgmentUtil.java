/*
 * Null, empty and blank checks for strings and byte arrays, plus a digits-only test and an
 * equality test that accepts null.
 */
package com.talmeria.venues.common.utils;

public class JudgmentUtil {
	private static final String TAG = "JudgmentUtil";

	/**
	* 判断含义是否是数字
	* */
	public static boolean isNumeric(String str) {
		// A whitespace-only string returns false here because isNull trims. Character.isDigit also
		// accepts digits from other scripts, not only 0 to 9.
		if(isNull(str) || str.length() == 0)
			return false;

		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	* 判断字符串否相等
	* */
	public static boolean isEqual(String str1, String str2) {
		// Blank strings count as equal, so null and "  " give true; non-blank strings are compared
		// exactly, with no trimming.
		return (isNull(str1) && isNull(str2)) || (!isNull(str1) && !isNull(str2) && str1.equals(str2));
	}

	/**
	* 判断 指定 数组是否 为 空
	* */
	public static boolean isNull(byte[] object){
		return !isNotNull(object);
	}

	public static boolean isNotNull(byte[] object) {
		return (object == null || object.length == 0)?false:true;
	}

	/**
	* 判断 指定 字符串是否 为 空
	* */
	public static boolean isNull(String object){
		return !isNotNull(object);
	}

	/**
	 * Unlike isNull, only null or length zero counts here, so "  " is not empty.
	 */
	public static boolean isNullOrEmpty(String object)
	{
		return !isNotNullOrEmpty(object);
	}

	/**
	* 判断指定字符串是否不为空 有空格 也不算非空
	* */
	public static boolean isNotNull(String object) {
		return (object == null ||object.trim().length() == 0)?false:true;
	}

	/**
	 * 判断字符串有无数据
	 * 返回true 表示不为空
	 * 返回false 表示为空
	 */
	public static boolean isNotNullOrEmpty(String str){
		return (str == null || str.length() == 0) ?false:true;
	}

	public static boolean isNotEmpty(String string) {
		return string != null && string.trim().length() != 0;
	}
}
