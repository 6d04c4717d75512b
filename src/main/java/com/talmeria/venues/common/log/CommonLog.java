/*
 * Per-tag logger that builds bracketed lines with tag, time, caller location and formatted
 * message. It sends them to logcat, to the shared FileLogger, and, for trace, warning and error
 * lines, to the debug tracker through BaseLog.log. A static release flag, shared by all instances
 * and set through setIsReleased, picks the minimum level: debug level while developing, warning
 * level in release. In release, debug and trace lines are dropped entirely, while warning and
 * error lines still reach the file and tracker but not logcat.
 */
package com.talmeria.venues.common.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

/**
 * 具体日志接口，自定义打log
 */
public class CommonLog extends BaseLog {

	/** 文件日志记录器 */
	private static FileLogger logger;
	/** 是否生产版本 */
	private static boolean isReleased = false;
	
	/** 普通打印 */
	private static final int DEBUG_LEVEL = Log.DEBUG;
	/** 警报级别 */
	private static final int RELEASE_LEVEL = Log.WARN;
	
	/** 标签，需要限定长度 */
	private String tag;
	
	/**
	 * Each call returns a new instance; all of them write through the single FileLogger instance.
	 */
	public static CommonLog getLog(String tag) {
		return new CommonLog(tag);
	}
	
	private CommonLog(String tag) {
		// Longer tags are cut to their first 23 characters, so a 30-character tag keeps characters
		// 0 to 22.
		if(tag.length() > 23) {
			tag = tag.substring(0, 23);
		}
		this.tag = tag;
		// Every constructor call reassigns the static field to the same singleton.
		logger = FileLogger.getInstance();
	}
	
	/**
	 * TRACKER is only the logcat tag for format errors; TRACKER_SEND is the debug tracker command
	 * that uploads trace, warning and error lines.
	 */
	static final String TRACKER = "debug";
	static final String TRACKER_SEND = "debug.send";
	
    /**
     * 打印Intent
     */
    public void d(Intent intent, String format, Object... objs) {
    	
    	// In release nothing of a debug call is built or written.
    	if(isReleased)
    		return;
    	
		StringBuilder sb = new StringBuilder();
		sb.append("[tag:").append(tag).append("] ");
		sb.append("[time:").append(getCurrentTime()).append("] ");
		appendStackInfo(sb);
    	
        // The intent must not be null; extras are added only when present and non-empty, while
        // flags and action are always added.
        Bundle bun = intent.getExtras();
        if(bun != null && !bun.isEmpty()){
        	sb.append("[bundle:").append(bun.toString()).append("]");
        } 
        sb.append("[flag:").append(intent.getFlags()).append("]");
        sb.append("[action:").append(intent.getAction()).append("]");
        
        try {
        	// When format and arguments do not match, String.format throws, logError reports it to
        	// logcat, and the line is still logged without its info part.
        	String info = String.format(format, objs);
        	sb.append("[info:").append(info).append("]");
        } catch(Exception e) {
        	logError(format, objs, e);
        }
        
		String checkMsg = sb.toString();
		Log.d(tag, checkMsg);
		
		// Reached only in debug mode, where this check always passes, so every debug line is also
		// written to file.
		if(hasLevel(DEBUG_LEVEL)) {
			logger.writeToFile("DEBUG", checkMsg);
		}
    }
    
    /**
     * 打印view
     */
    public void d(View view, String format, Object... objs) {
    	
    	if(isReleased)
    		return;
    	
    	StringBuilder sb = new StringBuilder();
		sb.append("[tag:").append(tag).append("] ");
		sb.append("[time:").append(getCurrentTime()).append("] ");
		appendStackInfo(sb);
			
		// A null view only drops the name, size and layout parts; size uses the measured size, so
		// it reads 0*0 until the view has been measured.
		if(view != null) {
			sb.append("[name:").append(view.getClass().getSimpleName()).append("]");
			sb.append("[size:").append(view.getMeasuredWidth()).append("*")
					.append(view.getMeasuredHeight()).append("]");
			sb.append("[layout:").append(view.getLeft()).append(" | ")
					.append(view.getTop()).append(" | ")
					.append(view.getRight()).append(" | ")
					.append(view.getBottom()).append("]");
		}
        
        try {
        	String info = String.format(format, objs);
        	sb.append("[info:").append(info).append("]");
        } catch(Exception e) {
        	logError(format, objs, e);
        }
        
		String checkMsg = sb.toString();
		Log.d(tag, checkMsg);
		
		if(hasLevel(DEBUG_LEVEL)) {
			logger.writeToFile("DEBUG", checkMsg);
		}
    }
    
    /**
     * 带格式的打印log
     */
	public void d(String format, Object... objs) {
		
		if(isReleased)
    		return;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("[tag:").append(tag).append("] ");
		sb.append("[time:").append(getCurrentTime()).append("] ");
		appendStackInfo(sb);
		
		String checkMsg = null;

		try {
			String info = String.format(format, objs);
			sb.append("[info:").append(info).append("]");
		} catch(Exception e) {
			logError(format, objs, e);
		}

		checkMsg = sb.toString();
		Log.d(tag, checkMsg);
		
		if(hasLevel(DEBUG_LEVEL)) {
			// Written with a lowercase debug label, unlike the DEBUG label of the other two d
			// methods.
			logger.writeToFile("debug", checkMsg);
		}
	}
	
	public void t(String event, String format, Object... objs) {
		
		String checkMsg = null;
		
		// Trace needs INFO: in debug mode 4 >= 3 passes, in release 4 >= 5 fails, so release
		// builds skip file, tracker and logcat alike.
		if(hasLevel(Log.INFO)) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("[tag:").append(tag).append("] ");
			sb.append("[time:").append(getCurrentTime()).append("] ");
			appendStackInfo(sb);
			sb.append("[event:").append(event).append("]");
			
			try {
				String info = String.format(format, objs);
				sb.append("[info:").append(info).append("]");
			} catch(Exception e) {
				logError(format, objs, e);
			}

			checkMsg = sb.toString();
			
			logger.writeToFile("TRACE", checkMsg);
			// Uploads the same line as a log event named TRACE through the debug tracker.
			log(TRACKER_SEND, "TRACE", checkMsg);
		}
		
		if(isReleased)
    		return;
		
		if(checkMsg != null)
			Log.i(tag, checkMsg);
	}
	
	public void w(Throwable e, String format, Object... objs) {
		
		String checkMsg = null;
		
		// Warning level passes in both modes (5 >= 3 and 5 >= 5), so file and tracker always get
		// the line; only logcat depends on the release flag.
		if(hasLevel(RELEASE_LEVEL)) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("[tag:").append(tag).append("] ");
			sb.append("[time:").append(getCurrentTime()).append("] ");
			// Location comes from the throwable's first frame; a null throwable adds no location.
			appendStackInfo(sb, e);
			
			try {
				String info = String.format(format, objs);
				sb.append("[info:").append(info).append("]");
			} catch(Exception e1) {
				logError(format, objs, e1);
			}
			
			checkMsg = sb.toString();

			logger.writeToFile("WARN", checkMsg);
			log(TRACKER_SEND, "WARN", checkMsg);
		}
		
		if(isReleased) {
			checkMsg = null;
		}
		if(checkMsg != null)
			Log.w(tag, "", e);
	}
	
	public void w(String format, Object... objs) {
		
		String checkMsg = null;
		
		if(hasLevel(RELEASE_LEVEL)) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("[tag:").append(tag).append("] ");
			sb.append("[time:").append(getCurrentTime()).append("] ");
			appendStackInfo(sb);
			
			try {
				String info = String.format(format, objs);
				sb.append("[info:").append(info).append("]");
			} catch(Exception e) {
				logError(format, objs, e);
			}
			
			checkMsg = sb.toString();

			logger.writeToFile("WARN", checkMsg);
			log(TRACKER_SEND, "WARN", checkMsg);
		}

		if(isReleased) {
			checkMsg = null;
		}
		if(checkMsg != null)
			Log.w(tag, checkMsg);
	}
	
	public void e(Throwable e, String format, Object... objs) {
		
		// Error level always passes, so file and tracker always receive the line; in release the
		// method returns before logcat.
		if(hasLevel(Log.ERROR)) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("[tag:").append(tag).append("] ");
			sb.append("[time:").append(getCurrentTime()).append("] ");
			appendStackInfo(sb, e);
			
			try {
				String info = String.format(format, objs);
				sb.append("[info:").append(info).append("]");
			} catch(Exception e1) {
				logError(format, objs, e1);
			}

			String checkMsg = sb.toString();

			logger.writeToFile("ERROR", checkMsg);
			log(TRACKER_SEND, "ERROR", checkMsg);
		}
		
		if(isReleased)
    		return;
		
		Log.e(tag, "", e);
	}
	
	public void e(String format, Object... objs) {
		
		String checkMsg = null;
		
		if(hasLevel(Log.ERROR)) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("[tag:").append(tag).append("] ");
			sb.append("[time:").append(getCurrentTime()).append("] ");
			appendStackInfo(sb);
			
			try {
				String info = String.format(format, objs);
				sb.append("[info:").append(info).append("]");
			} catch(Exception e) {
				logError(format, objs, e);
			}

			checkMsg = sb.toString();
			
			logger.writeToFile("ERROR", checkMsg);
			log(TRACKER_SEND, "ERROR", checkMsg);
		}

		if(isReleased) {
			checkMsg = null;
		}
		if(checkMsg != null)
			Log.e(tag, checkMsg);
	}
	
	// ===================================================
    //                  UTIL
    // ===================================================
	/**
	 * 获取当前时间
	 */
	private String getCurrentTime() {
		StringBuilder sb = new StringBuilder();
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY is the 24-hour field. For example, 14:05:09.120 prints as "14:5:9:120",
		// without zero padding.
		sb.append(c.get(Calendar.HOUR_OF_DAY)).append(":");
		sb.append(c.get(Calendar.MINUTE)).append(":");
		sb.append(c.get(Calendar.SECOND)).append(":");
		sb.append(c.get(Calendar.MILLISECOND) % 1000);
		
		return sb.toString();
	}
	
	/**
	 * 补充异常抛出信息
	 */
	private void appendStackInfo(StringBuilder sb, Throwable e){
		if(e != null){
			StackTraceElement[] stackArray = e.getStackTrace();
			// Frame 0 of the throwable's trace is where it was thrown.
			if(stackArray.length > 0) {
				sb.append("[class:").append(stackArray[0].getClassName()).append("]");
				sb.append("[method:").append(stackArray[0].getMethodName()).append("]");
				sb.append("[line:").append(stackArray[0].getLineNumber()).append("]");
			}
		}
	}
	
	/**
	 * 错误信息处理
	 */
	private void logError(String format, Object[] objs, Throwable e) {
		// Arguments are joined as |a|b|c through String.valueOf, so null arguments print as null.
		int len = 0;
		StringBuffer buffer = new StringBuffer();
		if(objs != null && objs.length > 0) {
			for(Object obj : objs) {
				buffer.append("|").append(String.valueOf(obj));
			}
		}
		
		// A RuntimeException from Log.e is swallowed so a bad format never breaks the calling
		// code.
		try {
			Log.e(TRACKER, "格式化信息出错:" + format 
					+ "; length:" + len + "; args:" + buffer.toString(), e);
		} catch(RuntimeException e1) {
			// 打印失败时忽略
		}
	}
	
	/**
	 * 补充堆栈信息
	 */
	private void appendStackInfo(StringBuilder sb){
		
		// Frame 4 is counted from the top of the current thread's trace and is taken as the caller
		// of the public logging method, which holds only while this helper is called straight from
		// that method; another layer in between shifts the reported location. Traces of five or
		// fewer frames add nothing.
		StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
		if(stackArray.length > 4) {
			sb.append("[class:").append(stackArray[4].getClassName()).append("]");
			sb.append("[method:").append(stackArray[4].getMethodName()).append("]");
			sb.append("[line:").append(stackArray[4].getLineNumber()).append("]");
		}
		
	}
	
	/**
	 * 判断某个release版本是否可以输出此等级的log
	 */
	public static boolean hasLevel(int level) {
		// Levels are the android.util.Log priorities (DEBUG 3, INFO 4, WARN 5, ERROR 6); released
		// builds need 5 or more, debug builds 3 or more, so INFO in release gives 4 >= 5, false.
		int releaseLevel = isReleased ? RELEASE_LEVEL : DEBUG_LEVEL;
		return level >= releaseLevel;
	}
	
	/**
	 * Static, so it changes the behaviour of every CommonLog instance at once, including ones
	 * already created.
	 */
	public static void setIsReleased(boolean isReleased) {
		CommonLog.isReleased = isReleased;
	}
	
}
