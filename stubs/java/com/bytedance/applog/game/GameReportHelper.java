package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Stand-in for AppLog's game event helper: each event is written with its values, not sent. */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.log("register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.log("purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel="
                + channel + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.log("login method=" + method + " success=" + isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.log("create_gamerole role_id=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.log("update_level level=" + level);
    }
}
