/*
 * Sets up NLog-based usage statistics and gives subclasses a few event senders. init registers
 * listeners for session start and end, page follow, upgrade and report events, then starts two
 * trackers, cgt and debug, with the same upload address and the same device parameters. Commands
 * to a tracker are named after it, as in cgt.send or debug.send. The protected senders pass the
 * caller's command name straight to NLog.cmd and catch any Exception, writing it to logcat, so
 * such a statistics failure does not reach the caller. appExit hands shutdown to NLog.
 */
package com.talmeria.venues.common.log;

import android.content.Context;
import android.util.Log;

import com.baidu.android.common.util.CommonParam;
import com.baidu.common.nlog.NLog;
import com.talmeria.venues.common.net.API;

import java.util.Map;

public class BaseLog {

  

    /**
     * Also sent under the fr key in both tracker start calls in init.
     */
    public static final String SYS_PARAM_FR      = "android";                      // 系统名
    public static final String BD_STATISTICS_ACT_START = "start";
    public static final String BD_STATISTICS_ACT_SHUTDOWN = "shutdown";
    public static final String BD_STATISTICS_ACT_UPGRADE = "upgrade";  
//______________________________________________________________________________
//
//     BAIDU STATISTIC
//
//______________________________________________________________________________
//  时间
    public static final String BD_STATISTICS_PARAM_TIME  = "t";
    public static final String BD_STATISTICS_PARAM_BDI_BEAR  = "l";                 // 网络
//  网络运营商
    public static final String BD_STATISTICS_PARAM_OPERATOR  = "op";
//  应用版本号
    public static final String BD_STATISTICS_PARAM_APP_VER   = "av";
//  系统版本号
    public static final String BD_STATISTICS_PARAM_SYS_VER   = "sv";
//  显示尺寸
    public static final String BD_STATISTICS_PARAM_DISPLAY   = "s";
//  手机型号     
    public static final String BD_STATISTICS_PARAM_MODEL     = "mc";
//  用户登陆账号
    public static final String BD_STATISTICS_PARAM_UNAME     = "un";
    /**
     * onReport writes the login id into each report's data under this key, next to the un key.
     */
    public static final String BD_STATISTICS_PARAM_LOGINID   = "paid";   
    /**
     * Used as the action key in events and as the eventAction column in both trackers'
     * protocolParameter maps.
     */
    public static final String BD_STATISTICS_PARAM_ACT = "act";              
    /**
     * This key, together with c, fr, aid and v, carries fixed per-install values; all but c are
     * passed to both tracker start calls.
     */
    public static final String BD_STATISTICS_PARAM_CUID      = "i";  
    public static final String BD_STATISTICS_PARAM_FROM      = "c";  
    public static final String BD_STATISTICS_PARAM_FR        = "fr";  
    public static final String BD_STATISTICS_PARAM_APPID     = "aid";
    public static final String BD_STATISTICS_PARAM_VERSION   = "v";
    /**
     * Same literal as the pav key the onUpgrade listener uses to carry the previous version.
     */
    public static final String BD_STATISTICS_PARAM_OLD_VER   = "pav";
    public static final String BD_STATISTICS_VIEWNAME     = "viewNames";        
    // bd 统计
    private static final String OPERATE_RULE_URL = "http://kstj.baidu.com/rule/cgt_android_2.8.0.rule";
    /**
     * Upload address shared by the cgt and debug trackers, while the rule address above goes to
     * NLog.init.
     */
    private static final String OPERATE_UPLOAD_URL = "http://kstj.baidu.com/ctj/cgt";
    
    
    /**
     * Handed unchanged to NLog as sendMaxLength, and the next constant as sessionTimeout, in init.
     */
    private static final int BD_STATISTICS_SEND_MAX_BYTES = 200;  
    private static final int BD_STATISTICS_LAUNCH_INTERVAL = 30;
    private static final String TAG = "BaseLog";
    /**
     * Values sent under act: log by log(), view by onShow and by page resumes, clk by onClick,
     * state by onState.
     */
    private static final String EVENT_LOG = "log";
    private static final String EVENT_VIEW = "view";
    private static final String EVENT_CLICK = "clk";
    private static final String EVENT_STATE = "state";
    private static final String EVENT_TIMING = "timing";

    /**
     * Call early with a Context; when NLog already reports init completed, the whole block is
     * skipped, so listeners and trackers are registered at most once per process.
     */
    public static void init(Context context)
    {
        String appVer = "1.0";
        // Device id read once here and attached to both trackers under the i key.
        String cuid = CommonParam.getCUID(context);

        if(!NLog.getInitCompleted())
        {
            //初始化nlog
            NLog.init(context, "debug=", true,
                "ruleUrl=", OPERATE_RULE_URL,
                "sessionTimeout", BD_STATISTICS_LAUNCH_INTERVAL,
                "sendMaxLength", BD_STATISTICS_SEND_MAX_BYTES,
                "onCreateSession=", new NLog.EventListener()
                {
                    // On a new session, sends an appview start event to cgt and stores the session
                    // id for API; a missing id is stored as the empty string rather than null.
                    public void onHandler(Map<String, Object> event)
                    {
                        // app启动时，发一条app+view的统计事件
                         NLog.cmd("cgt.send", "appview",
                                "act", BD_STATISTICS_ACT_START);
                         //存储一下sessionId
                         Object sessionId = event.get("sessionId");
                         API.setSessionId(sessionId == null ? "" : sessionId.toString());
                    }
                },
                "onDestorySession=", new NLog.EventListener()
                {
                    // At session end sends a timing event with syncSave set and the event's time;
                    // safeInteger is given 0 as the fallback duration.
                    public void onHandler(Map<String, Object> event)
                    {
                        // app关闭时，发一条timing的统计事件
                        NLog.cmd("cgt.send", "timing",
                                "syncSave=", true,
                                "act=", BD_STATISTICS_ACT_SHUTDOWN,
                                "duration=", NLog.safeInteger(event.get("duration"), 0),
                                "time=", event.get("time"));
                    }
                },
                "onFollow=", new NLog.EventListener()
                {
                    // Only follow events whose method is onResume are handled; any other method
                    // value is ignored.
                    public void onHandler(Map<String, Object> event)
                    {
                        // VIEW进入时，发送一条 view+timing 事件
                        if("onResume".equals(event.get("method")))
                        {
                            String activeName = NLog.safeString(event.get("name"), "");
                            // safeString turns a missing name into the empty string, and such
                            // events send nothing.
                            if(!"".equals(activeName))
                            {
                                NLog.cmd("cgt.send", "timing",
                                        "act=", EVENT_VIEW,
                                        "name=", activeName);
                            }
                        }
                    }
                },
                "onUpgrade=", new NLog.EventListener()
                {
                    public void onHandler(Map<String, Object> event)
                    {
                        // The act and pav values match BD_STATISTICS_ACT_UPGRADE and
                        // BD_STATISTICS_PARAM_OLD_VER; oldVersion is forwarded as given.
                        NLog.cmd("cgt.send", "event",
                                "act", "upgrade",
                                "pav", event.get("oldVersion"));
                    }
                },

                "onReport", new NLog.EventListener()
                {
                    public void onHandler(Map<String, Object> event)
                    {
                        // Edits the report's data map in place, so it must be present and mutable;
                        // a null data entry throws NullPointerException at the first put.
                        Map<String, Object> data = (Map<String, Object>) event.get("data");
                        
                        String uid = "";
                        String uname = "";

                        // The login id and user name are written on every report, here as empty
                        // strings.
                        data.put(BD_STATISTICS_PARAM_LOGINID, uid);
                        data.put(BD_STATISTICS_PARAM_UNAME, uname);
                        String cmd = (String)event.get("name");
                        // For the debug tracker only, a report whose network value is anything but
                        // wifi, including a missing one, gets passiveSend set to true; cgt reports
                        // are left unchanged.
                        if("debug".equals(cmd) && !"wifi".equals(data.get("network"))){
                        	data.put("passiveSend", true);
                        }
                    }
                });

            // 建立统计跟踪器
             NLog.cmd("cgt.start",
                    "postUrl=", OPERATE_UPLOAD_URL,
                    "protocolParameter=", NLog.buildMap(
                            "ht=", null,
                            "time=", BD_STATISTICS_PARAM_TIME,
                            "eventAction=", BD_STATISTICS_PARAM_ACT,
                            "operator=", BD_STATISTICS_PARAM_OPERATOR,
                            "appVer=", BD_STATISTICS_PARAM_APP_VER,
                            "sysVer=", BD_STATISTICS_PARAM_SYS_VER,
                            "display=", BD_STATISTICS_PARAM_DISPLAY,
                            "model=", BD_STATISTICS_PARAM_MODEL,
                            "network=", BD_STATISTICS_PARAM_BDI_BEAR),
                    BD_STATISTICS_PARAM_APPID, 9,
                    BD_STATISTICS_PARAM_VERSION, 1,
                    BD_STATISTICS_PARAM_APP_VER, appVer,
                    BD_STATISTICS_PARAM_CUID, cuid,
                    BD_STATISTICS_PARAM_FR, SYS_PARAM_FR);
          
            	// Starts the debug tracker with the same settings as cgt, differing only in the
            	// tracker name; CommonLog sends its trace, warning and error lines here through
            	// debug.send.
            	NLog.cmd("debug.start",
                        "postUrl=", OPERATE_UPLOAD_URL,
                        "protocolParameter=", NLog.buildMap(
                                "ht=", null,
                                "time=", BD_STATISTICS_PARAM_TIME,
                                "eventAction=", BD_STATISTICS_PARAM_ACT,
                                "operator=", BD_STATISTICS_PARAM_OPERATOR,
                                "appVer=", BD_STATISTICS_PARAM_APP_VER,
                                "sysVer=", BD_STATISTICS_PARAM_SYS_VER,
                                "display=", BD_STATISTICS_PARAM_DISPLAY,
                                "model=", BD_STATISTICS_PARAM_MODEL,
                                "network=", BD_STATISTICS_PARAM_BDI_BEAR),
                        BD_STATISTICS_PARAM_APPID, 9,
                        BD_STATISTICS_PARAM_VERSION, 1,
                        BD_STATISTICS_PARAM_APP_VER, appVer,
                        BD_STATISTICS_PARAM_CUID, cuid,
                        BD_STATISTICS_PARAM_FR, SYS_PARAM_FR);
        }
    }

 
    /**
     * Sends content under the spam key, with act spam, as an event to the command named by sign,
     * such as debug.send.
     */
    protected static void spam(String sign, String content)
    {
        try
        {
            NLog.cmd(sign, "event",
                    "spam",
                    content,
                    "act", "spam");
        }
        catch (Exception e)
        {
            // The failure is only written to logcat, together with the command and content, and is
            // not rethrown.
            Log.e(TAG, "action:" + sign + " | log:" + content, e);
        }
    }
    
    /**
     * Sends a generic log event: name is the label the caller passes (CommonLog passes TRACE, WARN
     * or ERROR) and content is the full formatted line.
     */
    protected static void log(String sign, String type, String content)
    {
        try
        {
            NLog.cmd(sign, "event",
                    "name",
                    type,
                    "act", EVENT_LOG,
                    "content", content);
        }
        catch (Exception e)
        {
            Log.e(TAG, "action:" + sign + " | log:" + content, e);
        }
    }
    
    /**
     * data is alternating key/value pairs; it is built into a map and merged with the name and act
     * clk pairs before sending.
     */
    protected static void onClick(String sign, String logName, Object... data)
    {
        try
        {
            NLog.cmd(sign, "event",
                    NLog.mergeMap(
                            NLog.buildMap(data),
                            NLog.buildMap(
                                    "name", logName,
                                    "act", EVENT_CLICK)));
        }
        catch (Exception e)
        {
            Log.e(TAG, "action:" + sign + " | log:" + logName, e);
        }
    }    
    
    /**
     * Same merge as onClick, with act view.
     */
    protected static void onShow(String sign, String logName, Object... data)
    {
        try
        {
            NLog.cmd(sign, "event",
                    NLog.mergeMap(
                            NLog.buildMap(data),
                            NLog.buildMap(
                                    "name", logName,
                                    "act", EVENT_VIEW)));
        }
        catch (Exception e)
        {
            Log.e(TAG, "action:" + sign + " | log:" + logName, e);
        }
    }
    
    /**
     * Same merge as onClick, with act state.
     */
    protected static void onState(String sign, String logName, Object... data)
    {
        try
        {
            NLog.cmd(sign, "event",
                    NLog.mergeMap(
                            NLog.buildMap(data),
                            NLog.buildMap(
                                    "name", logName,
                                    "act", EVENT_STATE)));
        }
        catch (Exception e)
        {
            Log.e(TAG, "action:" + sign + " | log:" + logName, e);
        }
    }
    
    /*
     * 当app退出
     */
    public static void appExit()
    {
        // Call when the app exits.
        NLog.exit();
    }
}
