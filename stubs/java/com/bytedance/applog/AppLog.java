package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the AppLog analytics collector, whose server is out of reach here. It keeps the
 * config given to init and writes each call through the configured logger; nothing is sent.
 */
public class AppLog {

    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        log("init app_id=" + initConfig.getAppId() + " channel=" + initConfig.getChannel()
                + " activity=" + activity);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity);
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity);
    }

    /** Writes one line through the logger of the last init; before init nothing is written. */
    public static void log(String msg) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().log("AppLog: " + msg, null);
        }
    }
}
