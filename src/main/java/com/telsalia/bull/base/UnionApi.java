/*
 * Holds endpoint strings for two remote hosts, plus the app credentials, as compile-time
 * constants. The feature endpoints grouped below are built from HOST_UNION and end with
 * appid=APP_ID, so each request through them carries the app id. The endpoints near the top are
 * written out as full literal strings. Because each value is a constant expression, javac copies
 * it into the classes that read it, so a change here only takes effect once those classes are
 * recompiled too.
 */
package com.telsalia.bull.base;

public class UnionApi {
    // Host
    public static final String HOST_UNION = "http://hub.example/";

    // Api
    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * No URL in this class includes this value.
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String HOST_APP = "http://app.example/";
    /**
     * These four endpoints spell out their host in full instead of using HOST_APP, so changing
     * HOST_APP leaves them pointing where they were.
     */
    public static final String API_CARD_VERIFY = "http://app.example/plugin.php?id=yz_api:card";
    public static final String API_SMS_SEND = "http://app.example/plugin.php?id=yz_api:sms&mode=send";
    public static final String API_SMS_PASS = "http://app.example/plugin.php?id=yz_api:sms&mode=pass";
    public static final String API_SMS_BIND = "http://app.example/plugin.php?id=yz_api:sms&mode=bind";
    public static final String task_export = "http://app.example/plugin.php?id=yz_api:export";
    // 浏览任务

    public static final String BROWSE_LOGS = HOST_UNION + "plugin.php?id=yz_browse:index&ac=logs&appid=" + APP_ID;
    /**
     * The browse endpoints share one route and app id and differ only in their ac value.
     */
    public static final String BROWSE_LIST = HOST_UNION + "plugin.php?id=yz_browse:index&ac=list&appid=" + APP_ID;
    public static final String BROWSE_EDIT = HOST_UNION + "plugin.php?id=yz_browse:index&ac=edit&appid=" + APP_ID;
    public static final String BROWSE_DELETE = HOST_UNION + "plugin.php?id=yz_browse:index&ac=delete&appid=" + APP_ID;
    public static final String BROWSE_STOP = HOST_UNION + "plugin.php?id=yz_browse:index&ac=stop&appid=" + APP_ID;
    //任务大厅
    public static final String STORE_LIST = HOST_UNION + "plugin.php?id=yz_task:store&ac=list&appid=" + APP_ID;
    public static final String STORE_JOIN = HOST_UNION + "plugin.php?id=yz_task:store&ac=join&appid=" + APP_ID;
    public static final String STORE_SIGN = HOST_UNION + "plugin.php?id=yz_task:store&ac=sign&appid=" + APP_ID;
    public static final String STORE_VIEW = HOST_UNION + "plugin.php?id=yz_task:store&ac=view&appid=" + APP_ID;
    /**
     * Unlike the store endpoints, this one has no ac parameter.
     */
    public static final String TASK_HISTORY = HOST_UNION + "plugin.php?id=yz_task:history&appid=" + APP_ID;
    // 抢签
    public static final String CLOCK_DATA = HOST_UNION + "plugin.php?id=yz_clock:index&ac=data&appid=" + APP_ID;
    public static final String CLOCK_SIGN = HOST_UNION + "plugin.php?id=yz_clock:index&ac=sign&appid=" + APP_ID;
    public static final String CLOCK_HIDE = HOST_UNION + "plugin.php?id=yz_clock:index&ac=hide&appid=" + APP_ID;
    public static final String CLOCK_LOGS = HOST_UNION + "plugin.php?id=yz_clock:index&ac=logs&appid=" + APP_ID;

}
