package com.xy.sdk.mysdk.model;

/** Shared texts and switches of the SDK. */
public class XYConstant {

    public static final String NOTICE_MSG = "根据国家相关规定，游戏用户需使用有效身份证件完成实名认证，未实名认证的用户将无法进入游戏。";

    /** Whether a player not yet verified may enter the game; Platform then acts on identify 0 only. */
    public static boolean ENTER_GAME = false;
}
