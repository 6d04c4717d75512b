/*
 * Holds string constants naming tracked events for the launch, login, password, verification,
 * order confirmation, order statistics and profile screens. Each value is its constant's name in
 * lower case, for example INDEX_ON_PHONE is "index_on_phone".
 */
package com.talmeria.venues.common.log;

/**
 * Has no methods and no instance state. Every field is a static final String set from a literal,
 * which makes it a compile-time constant that Java inlines into the code using it, so a changed
 * value reaches that code only after it is recompiled. Keep the values distinct, because two
 * constants sharing one string cannot be told apart by anything that compares the strings.
 */
public class StatisticsManager {

    /**
     *启动页面用户看到的登陆页面
     */
    public static final String INDEX_ON = "index_on";
    /**
     *启动页面用户没有看到登陆页面
     */
    public static final String INDEX_OFF = "index_off";
    /**
     *启动页面用户点击了确认按钮
     */
    public static final String INDEX_CONFIRM_CLICK = "index_confirm_click";
    /**
     *启动页面用户滑动到确认页面
     */
    public static final String INDEX_CONFIRM_SLIDE = "index_confirm_slide";
    /**
     *启动页面用户点击了接单大厅页面
     */
    public static final String INDEX_ORDER_CLICK = "index_order_click";
    /**
     *启动页面用户滑动到接单大厅页面
     */
    public static final String INDEX_ORDER_SLIDE = "index_order_slide";
    /**
     *启动页面用户点击了认证页面
     */
    public static final String INDEX_VERIFY_CLICK = "index_verify_click";
    /**
     *启动页面用户滑动到认证页面
     */
    public static final String INDEX_VERIFY_SLIDE = "index_verify_slide";
    /**
     *启动页面用户点击了个人中心页面
     */
    public static final String INDEX_PROFILE = "index_profile";
    /**
     *登陆页面
     */
    public static final String LOGIN = "login";
    /**
     *登陆页面电话按钮
     */
    public static final String LOGIN_PHONE = "login_phone";
    /**
     *登陆页面拨打电话
     */
    public static final String INDEX_ON_PHONE = "index_on_phone";
    /**
     *个人资料页面修改密码
     */
    public static final String PROFILE_PASSWORD = "profile_password";
    /**
     *修改密码页面
     */
    public static final String PASSWORD_CHANGE = "password_change";
    /**
     *修改密码页面取消修改
     */
    public static final String PASSWORD_CHANGE_BACK = "password_change_back";
    /**
     *退出登录
     */
    public static final String PROFILE_LOGOUT = "profile_logout";
    /**
     * 认证页面
     */
    public static final String VERIFY = "verify";
    /**
     *用户选择删除认证信息
     */
    public static final String VERIFY_DELETE = "verify_delete";
    /**
     *认证页面点击查看关联订单历史
     */
    public static final String VERIFY_HISTORY = "verify_history";
    /**
     *关联订单历史页面返回按钮
     */
    public static final String VERIFY_HISTORY_BACK = "verify_history_back";
    /**
     *个人资料页面版本更新
     */
    public static final String  PROFILE_VERSION = "profile_version";
    /**
     *抢单页面确认按钮 承接订单
     */
    public static final String  CONFIRM_ACCEPT = "confirm_accept";
    /**
     *抢单页面确认按钮 拒绝订单
     */
    public static final String  CONFIRM_REFUSE = "confirm_refuse";
    /**
     *统计详情页面
     */
    public static final String  ORDER_STATISTICS = "order_statistics";
    /**
     *统计详情页面返回按钮
     */
    public static final String  ORDER_STATISTICS_BACK = "order_statistics_back";
    /**
     *返回按钮
     */
    public static final String  PROFILE_BACK = "profile_back";

}
