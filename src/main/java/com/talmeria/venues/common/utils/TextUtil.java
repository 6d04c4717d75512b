/*
 * Static text and date helpers: GBK/UTF-8 byte-length checks and truncation, URL query parsing,
 * lenient number parsing, MD5 hex digests, punctuation stripping, and formatting of Unix-second
 * timestamps and relative times. The private today, tomorrow and day-after builders each read the
 * clock separately and produce yyyyMMdd strings, which getTTAStr compares against its argument.
 * Each date method compiles its pattern into a new SimpleDateFormat on every call instead of
 * holding one in a field.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talmeria.venues.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextUtil {
	/**
	 * 最小长度
	 */
	private static final int MIN_LENGTH = 8;

	/**
	 * Returns true when the trimmed string's GBK byte count is at least length. For example, "ab"
	 * is 2 bytes, so length 2 gives true and length 3 gives false. Null gives false, and a JVM
	 * without GBK gives true.
	 */
	public static boolean lengthBlow(String aStr, int length) {
		if (aStr != null) {
			try {
				if (aStr.trim().getBytes("GBK").length >= length) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as lengthBlow but with <=, so "ab" (2 bytes) gives true for any length of 2 or
	 * more. Null gives false, and a missing GBK charset gives true.
	 */
	public static boolean lengthBeyond(String aStr, int length) {
		if (aStr != null) {
			try {
				if (aStr.trim().getBytes("GBK").length <= length) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * GBK byte count of the trimmed string, or -1 for null or when the charset is unavailable,
	 * which keeps "no text" apart from an empty string's 0.
	 */
	public static int textLength(String str) {
		int retval = -1;
		if (str != null) {
			try {
				retval = str.trim().getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return retval;
	}

	/**
	 * Null passes through as null. Otherwise the value is form-encoded as UTF-8, where URLEncoder
	 * turns spaces into "+"; the checked exception is rewrapped.
	 */
	public static final String encode(String value) {
		try {
			return value == null ? null : URLEncoder
					.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Splits on "&" and then on "=", keeping only items with exactly two parts: "a=1&b=&c=2=3"
	 * keeps only a=1, because "b=" splits into one part and "c=2=3" into three. Values are not
	 * URL-decoded, a repeated key keeps its last value, and null or empty input gives an empty
	 * map.
	 */
	public static Map<String,String> parseQuery(String query){
		Map<String,String> data=new HashMap<String, String>();
		if(!isEmpty(query)){
			String []keyValuePairs=query.split("&");
			for(String item:keyValuePairs){
				if(item.contains("=")){
					String []subStrings=item.split("=");
					if(subStrings.length==2){
						data.put(subStrings[0], subStrings[1]);
					}
				}
			}
		}
		return data;
	}

	/**
	 * Returns -1 on null or unparseable input, which callers cannot tell apart from a parsed "-1".
	 */
	public static int parseInteger(String string) {
		int ret = -1;
		try {
			ret = Integer.parseInt(string);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Falls back to 0 for null or bad input, unlike the -1 of parseInteger.
	 */
	public static long parseLong(String string) {
		long ret = 0;
		try {
			ret = Long.parseLong(string);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * One or more ASCII digits only, so signs, spaces and the empty string do not match.
	 */
	static Pattern NUMBER_PATTERN=Pattern.compile("^[0-9]+$");

	public static boolean isInteger(String string) {
		return string==null?false:NUMBER_PATTERN.matcher(string).matches();
	}
	
	/**
	 * Month, day, hours and minutes of the current moment, in the default locale and time zone.
	 */
	public static String getCurrentTime(){
		Date curDate=new Date();
		return new SimpleDateFormat("MM月dd日 HH:mm").format(curDate);
	}

	/**
	 * Returns the lowercase hex MD5 of the text's UTF-8 bytes; a null text throws
	 * NullPointerException from getBytes.
	 */
	public static String md5(String text) {
		StringBuffer buf = null;
		MessageDigest messageDigest = null;
		try {
			messageDigest = java.security.MessageDigest.getInstance("MD5");
			byte[] textMd5 = messageDigest.digest(text.getBytes("UTF-8"));
			buf = new StringBuffer();
			for (int offset = 0; offset < textMd5.length; offset++) {
				// Adding 0x0100 forces three hex digits, so substring(1) keeps exactly two: byte
				// 0x0A gives "10a" and then "0a", which keeps the leading zero.
				buf.append(Integer.toHexString(0x0100 + (textMd5[offset] & 0x00FF))
						.substring(1));
			}

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		return buf.toString();
	}
	
	/**
	 * Whitespace-only text counts as non-empty; only null or zero length is empty.
	 */
	public static boolean isEmpty(CharSequence str ) {
		if( str == null || str.length() == 0 )
			return true;
		else
			return false;
	}
	
	/**
	 * 去除特殊字符
	 * */
	public static String wordFilter(String msg){
		StringBuffer sb = new StringBuffer();
		if( !TextUtils.isEmpty( msg ) ){
			String specialStr="[\\：\\，\\!\\“\\#\\￥\\%\\&\\‘\\（\\）\\，\\-\\。\\/\\：\\；\\《\\=\\》\\:\\,\\!\"\\#\\$\\%\\&\\'\\(\\)\\*\\+\\,\\-\\.\\/\\:\\;\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*";
			Pattern p = Pattern.compile(specialStr);
			Matcher m = p.matcher(msg);
			// The trailing * also lets the pattern match empty runs. Each match is replaced with
			// "", which removes every run of the listed punctuation, and appendTail keeps the rest
			// of the text. Null or empty input returns "".
			while (m.find()) {
				m.appendReplacement(sb, "");
			}
			m.appendTail(sb);
		}
	   return sb.toString();
	}
	
	/**
	 * 将标题和内容分割，用于listItem标题显示
	 * 标题没有超过给定长度，则标题为空
	 * @param body 需要分割的文本
	 * @param titleLength 标题显示的最大长度
	 */
	public static String[] split( String body , int titleLength ) {
		// Weights each char above 128 as two units and others as one. At the first index where the
		// running total passes titleLength, ret[1] gets the trimmed prefix before that index and
		// ret[0] the whole trimmed body. With "abcdef" and titleLength 4 the total reaches 5 at
		// index 4, giving {"abcdef", "abcd"}. If the total never passes, ret[0] is "" and ret[1]
		// is the body. Null returns null.
		if( body != null ) {
			String[] ret = new String[2];
			int count = 0;
			boolean hasCut = false;
			body = body.trim();
			for( int i = 0 ; i < body.length() ; i ++ ) {
				count += body.charAt( i ) > 128 ? 2 : 1;
				if( count > titleLength ) {
					ret[1] = body.substring( 0 , i ).trim();
					hasCut = true;
					break;
				}
			}
			if( !hasCut ) {
				ret[0] = "";
				ret[1] = body.trim();
				return ret;
			}
			ret[0] = body.trim();
			return ret;
		}
		return null;
	}
	
	/**
	 * 按字节数取字符串GBK编码
	 * */
	public static String subByteAsGBK( String body, int length ){
		// Keeps the longest prefix whose weighted count (two per char above 128, one otherwise)
		// stays within length: "ab中文" with length 3 reaches 4 at index 2 and returns "ab". Null
		// returns null.
		if( body != null ) {
			int count = 0;
			int len = body.length();
			for( int i = 0; i < len; i++ ){
				count += ( body.charAt( i ) > 128 ? 2 : 1 );
				if( count > length ) {
					body = body.substring( 0 , i );
					break;
				}
			}
			return body;
		}
		return null;
	}
	
	/**
	 * 按字节数取字符串UTF8编码
	 * */
	public static String subByteAsUTF8( String body, int length ){
		// Same cut as subByteAsGBK but weighting chars above 128 as three units: "a中b" with length
		// 3 reaches 4 at index 1 and returns "a".
		if( body != null ) {
			int count = 0;
			int len = body.length();
			for( int i = 0; i < len; i++ ){
				count += ( body.charAt( i ) > 128 ? 3 : 1 );
				if( count > length ) {
					body = body.substring( 0 , i );
					break;
				}
			}
			return body;
		}
		return null;
	}
	/**
	 * Month numbers as strings, matched through String.valueOf(month), so entries carry no leading
	 * zero. months_big lists the 31-day months and months_little the 30-day ones.
	 */
	static String [] months_big ={"1","3","5","7","8","10","12"};
	static String [] months_little ={"4","6","9","11"};
	
	static String twoDigitFormat = "%02d";
	static List<String> list_big = Arrays.asList(months_big);
	static List<String> list_little = Arrays.asList(months_little);
	
	/**
	 * Today as yyyyMMdd with month and day zero-padded, the form getTTAStr compares against.
	 */
	private static String getTodayData(){
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		String data = String.valueOf(year)+String.format(twoDigitFormat, month)+String.format(twoDigitFormat, day);
		return data;
	}
	private static String getTomoData(){
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// On the 30th, a 31-day month moves to the 31st and a 30-day month rolls to the 1st of the
		// next month. Any other day rolls over only when it equals the month's actual maximum, so
		// February 28 in a non-leap year becomes March 1. A December rollover also increments the
		// year.
		if(day==30){
			if(list_big.contains(String.valueOf(month))){
				day=31;
			}
			if(list_little.contains(String.valueOf(month))){
				day=1;
				if(month==12){
					month=1;
					year=year+1;
				}else{
					month=month+1;
				}
			}
		}else if(day==cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
			day=1;
			if(month==12){
				month=1;
				year=year+1;
			}else{
				month=month+1;
			}
		}else{
			day=day+1;
		}
		String data = String.valueOf(year)+String.format(twoDigitFormat, month)+String.format(twoDigitFormat, day);
		return data;
	}
	//后天
	private static String getTheDayData(){
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// The 30th of a 31-day month lands on the 1st of the next month, and the 30th of a 30-day
		// month lands on the 2nd.
		if(day==30){
			if(list_big.contains(String.valueOf(month))){
				day=1;
				if(month==12){
					month=1;
					year=year+1;
				}else{
					month=month+1;
				}
			}else if(list_little.contains(String.valueOf(month))){
				day=2;
				if(month==12){
					month=1;
					year=year+1;
				}else{
					month=month+1;
				}
			}
		}else if(day>=cal.getActualMaximum(Calendar.DAY_OF_MONTH)-1){
			day=day+2-cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			if(month==12){
				month=1;
				year=year+1;
			}else{
				month=month+1;
			}
		}else{
			day=day+2;
		}
		String data = String.valueOf(year)+String.format(twoDigitFormat, month)+String.format(twoDigitFormat, day);
		return data;
	}
	/**
	 * 明天 后天 今天  获取
	 */
	public static String getTTAStr(String str){
		String resultStr = "";
		if(str.equals(getTodayData())){
			resultStr =  "今天";
		}else if(str.endsWith(getTomoData())){
			resultStr =  "明天";
		}else if(str.equals(getTheDayData())){
			resultStr =  "后天";
		}
		return resultStr;
	}
	/**
	 * 秒级unix时间戳转换为毫秒
	 */
	public static long IntToLong(int i){
		// Widening to long before multiplying stops the product from overflowing int, which any
		// value above 2,147,483 seconds would otherwise do.
		return ((long)i)*1000;
	}
	/**
	 * Formats Unix seconds as date plus hours and minutes, returning null if formatting throws;
	 * getTime below does the same with the date alone.
	 */
	public static String getDateStr(int date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String now  = null;
		try {
			Timestamp ts = new Timestamp(IntToLong(date));
			now = sdf.format(ts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	public static String getTime(int date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String now  = null;
		try {
			Timestamp ts = new Timestamp(IntToLong(date));
			now = sdf.format(ts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	 /**
     * 根据消息数目，显示未读消息条数
     */
	 public static String formatMessageNumber(int num) {
		// 100 becomes "99+" and 99 stays "99"; negatives pass through unchanged.
		return num > 99 ? "99+" : String.valueOf(num);
	}
	 
	 /**
     * 对百度的图片，请求缩小的小图
     */
	public static String getThumbnailUrl(String url) {
		// Only URLs starting with this fixed image-host prefix change: replaceFirst rewrites the
		// first "/pic/" into "/abpic/". Any other URL is returned as is.
		return url.startsWith("http://d.hiphotos.baidu.com/cgt/pic/item/") ? url
				.replaceFirst("/pic/", "/abpic/") : url;
	}
	
	/**
	 * Cuts to the first length UTF-16 chars; shorter content is returned unchanged.
	 */
	public static String subPrefix(String content, int length){
		if (content.length() > length)
			content = content.substring(0, length);
		return content;
	}

	 public static final long HOUR_PER_DAY =24;// 一天24小时
	 public static final long MINITUE_PER_HOUR =60;// 一天小时60分钟
	 public static final long MILLSECORD_PER_SECOND =1000;// 一秒1000千毫秒
	 
	 /**
	  * Picks a unit by elapsed time. A start in the future gives "刚刚". Under a minute gives
	  * seconds, with 0 shown as 1. Under an hour gives minutes. Under a day gives hours, but only
	  * when the day-of-month matches the start's; anything else falls back to the yyyy-MM-dd date.
	  * For example, 90 minutes earlier on the same date gives the hour string with 1.
	  */
	 public static String getDuration(Date startTime) {
		 String duration ;
		 Context con=AppUtil.getApplication();
		 long startAt=startTime.getTime();
		 long curAt=System.currentTimeMillis();
		 long durTimeInSec=(curAt-startAt)/1000;
		 long durTimeInMin=durTimeInSec/60;
		 long durTimeInHour=durTimeInMin/60;
		 if(durTimeInSec<0){
			 duration="刚刚";
		 }else{
			 Date curDate=new Date(curAt);
			 if(durTimeInSec<60){
				 if(durTimeInSec==0) durTimeInSec=1;//防止出现n秒前==0的情况 
				 duration = con.getString(R.string.n_second_ago,durTimeInSec);
			 }else if (durTimeInMin < 60) {
				 duration = con.getString(R.string.n_minitue_ago, durTimeInMin);
			 }else if(durTimeInMin>=60&&durTimeInMin<1440&&curDate.getDate()==startTime.getDate()){
				 duration = con.getString(R.string.n_hour_ago, durTimeInHour);
			 }else {
				 duration = formatDate(startTime);
			 }
		 }
		 return duration;
	}
	 public static String formatDate(Date date) {
			return format("yyyy-MM-dd", date);
		}
	 
	 public static String formatTime(int date) {
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
			String now  = null;
			try {
				Timestamp ts = new Timestamp(IntToLong(date));
				now = sdf.format(ts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return now;
			}
	 
	 public static String formatDateAndTime(Date date) {
			return format("yyyy-MM-dd HH:mm", date);
		}
	 
		/**
		 * A new formatter is built per call in the default locale, so no SimpleDateFormat instance
		 * is shared between threads.
		 */
		private static String format(String format, Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
			return sdf.format(date);
		}
}
