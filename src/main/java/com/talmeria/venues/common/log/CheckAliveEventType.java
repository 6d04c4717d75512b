/*
 * Maps broadcast intent action strings to short labels for statistics, and formats an array of
 * per-type counters as one string. Formatting indexes counters by ordinal, so declaration order
 * matters.
 */
package com.talmeria.venues.common.log;

public enum CheckAliveEventType {
    /**
     * 默认值
     */
    UNDEFINED(null, "undef"), 

    /**
     * 网络状态改变
     * 
     * 监听配置： android.net.conn.CONNECTIVITY_CHANGE
     */
    CONNECTIVITY_CHANGE("android.net.conn.CONNECTIVITY_CHANGE", "connect"), 
    
    /**
     * 开机启动
     * 
     * 监听配置： android.intent.action.BOOT_COMPLETED
     */
    BOOT_COMPLETED("android.intent.action.BOOT_COMPLETED", "boot"), 
    
    /**
     * 解锁屏幕
     * 
     * 监听配置： android.intent.action.USER_PRESENT
     */
    USER_PRESENT("android.intent.action.USER_PRESENT", "preset"), 
    
    /**
     * 检测后台心跳服务
     * 
     * 监听配置： com.talmeria.venues.action.CHECK_SERVICE
     */
    CHECK_SERVICE("com.talmeria.venues.action.CHECK_SERVICE", "check"), 
    
    /**
     * 接通电源
     * 
     * 监听配置： android.intent.action.ACTION_POWER_CONNECTED
     */
    ACTION_POWER_CONNECTED("android.intent.action.ACTION_POWER_CONNECTED", "power_con"), 
    
    /**
     * 断开电源
     * 
     * 监听配置： android.intent.action.ACTION_POWER_DISCONNECTED
     */
    ACTION_POWER_DISCONNECTED("android.intent.action.ACTION_POWER_DISCONNECTED", "power_dis");
    
    private String name;
    /**
     * 区别于原name，方便发送日志时使用
     */
    private String shortName;
    
    private CheckAliveEventType(String name, String shortName){
        this.name = name;
        this.shortName = shortName;
    }
    
    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Case-insensitive match on the action string; UNDEFINED's null action never matches, so it is
     * only the fallback. A null argument throws NullPointerException.
     */
    public static CheckAliveEventType get(String name){
        for(CheckAliveEventType cet : values()){
            if(name.equalsIgnoreCase(cet.name)){
                return cet;
            }
        }
        return UNDEFINED;
    }
    
    /**
     * The array must hold one count per constant, seven in order, else null is returned. Counts
     * 0,2,1,0,0,0,0 give undef:0,connect:2,boot:1,preset:0,check:0,power_con:0,power_dis:0, with a
     * trailing comma.
     */
    public static String toStatString(int[] stat){
        if(stat.length != values().length){
            return null;
        }
        
        String statStr = "";
        for(CheckAliveEventType cet : values()){
            statStr += cet.shortName + ":" + stat[cet.ordinal()] + ",";
        }
        
        return statStr;
    }
}
