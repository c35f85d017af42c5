package com.xy.sdk.mysdk.model;

/** Names of the SDK events reported through XYEventManager. */
public class SDKConstant {
    public static final String EVENT_ENTER_GAME = "enter_game";
    public static final String EVENT_LOGIN_ENTER = "login_enter";
    public static final String EVENT_EXIT_ENTER = "exit_enter";
    public static final String EVENT_PAY_ENTER = "pay_enter";
}
