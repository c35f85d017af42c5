/*
 * Holds the server's base address, the relative paths HttpManager appends to it, and mutable
 * switches that the init reply sets. The paths have no leading slash and HttpManager joins them by
 * plain concatenation. BASE_URL must therefore end with "/" so that, for example, base plus
 * "sdk/init" forms a valid URL.
 */
package com.xy.sdk.http.api;

/**
 * The server's address and paths, and the switches that the server's init reply sets.
 */
public class ApiUrl {

    /** Set from the config asset's server_url by MSDKInitManager. */
    public static String BASE_URL = "";

    public static final String INIT = "sdk/init";
    public static final String DEVICE_INIT = "device/init";
    public static final String REGISTER = "user/register";
    public static final String LOGIN = "user/login";
    public static final String SILENT_LOGIN = "user/silent";
    public static final String LOGIN_VERIFY = "user/verify";
    public static final String REAL_NAME = "user/real_name";
    public static final String BIND_PHONE = "user/bind_phone";
    public static final String ROLE_REPORT = "role/report";
    public static final String FATIGUE = "fatigue/check";
    public static final String PAY_FATIGUE = "pay/check";
    public static final String PAY_ORDER = "pay/order";
    public static final String PAY_QUERY = "pay/query";
    public static final String ADVERTISING = "ad/info";
    public static final String ERROR_LOG = "log/error";
    public static final String EVENT = "event/report";
    public static final String IP = "ip";

    /**
     * These switches are Strings such as "true" and "false", not booleans, so readers compare
     * text; the defaults hold until the init reply sets them.
     */
    public static String XY_ONLINE_STATE = "false";
    public static String XY_PAY_STATE = "false";
    public static String XY_BOL_USER_IDENTIFY = "false";
    public static String XY_BOL_MOBILE_BIND = "false";
    public static String XY_BOL_USER_BALL = "true";
    /**
     * XY_BALL_CENTER is the base that GameSDK.showPersonalDialog joins the login token onto.
     */
    public static String XY_PAY_CENTER = "";
    public static String XY_BALL_CENTER = "";
    /** Anti-addiction heartbeat interval in seconds. */
    public static int XY_HEART_TIME = 60;
}
