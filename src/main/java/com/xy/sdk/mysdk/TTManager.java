/*
 * Wraps AppLog game analytics behind a lazily created singleton. init builds an InitConfig from
 * the event's app id and the given channel, then starts AppLog with the context and activity. The
 * remaining methods log a debug line and forward a lifecycle call or a game event (register,
 * login, purchase, role creation, level change) to AppLog or GameReportHelper.
 */
package com.xy.sdk.mysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.xy.sdk.mysdk.model.init.InitEvent;

import java.util.HashMap;

public class TTManager {

    private static final String APPLOG_TAG = "TTReport";
    private static final String TAG = "TTManager";

    /**
     * Created on first getInstance call; the second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    private static TTManager instance;

    public static TTManager getInstance() {
        if (instance == null) {
            synchronized (TTManager.class) {
                if (instance == null) {
                    instance = new TTManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only event.getEventAppid() is read from the event; channelKey becomes the AppLog channel,
     * and both context and activity are handed to AppLog.init.
     */
    public void init(Activity activity, Context context, InitEvent event, String channelKey) {
        String appId = event.getEventAppid();
        Log.d(TAG, "init tt sdk ---> app_id: " + appId + ", channel: " + channelKey);
        InitConfig initConfig = new InitConfig(appId, channelKey);
        initConfig.setUriConfig(0);
        // Routes AppLog's own messages and throwables to logcat under APPLOG_TAG, kept apart from
        // this class's TAG.
        initConfig.setLogger((msg, e) -> Log.d(APPLOG_TAG, msg, e));
        initConfig.setEnablePlay(true);
        initConfig.setAbEnable(true);
        initConfig.setAutoStart(true);

        AppLog.init(context, initConfig, activity);
    }

    public void reportGameRegister() {
        Log.d(TAG, "tt sdk reportGameRegister");
        GameReportHelper.onEventRegister("register", true);
    }

    public void reportGamePay(String category, String content_type, String content_name, String content_id, String amount) {
        Log.d(TAG, "tt sdk reportGamePay");
        // Quantity is fixed at 1, currency at "¥" and success at true; amount is parsed as an
        // integer and divided by 100 with integer division, so "1999" reports 19 and "50" reports
        // 0, and a non-numeric amount throws NumberFormatException.
        GameReportHelper.onEventPurchase(category, content_type, content_name, 1, content_id, "¥", true, Integer.parseInt(amount) / 100);
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "tt sdk onResume ---> activity: " + activity);
        AppLog.onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "tt sdk onPause ---> activity: " + activity);
        AppLog.onPause(activity);
    }

    public void reportGameLogin() {
        Log.d(TAG, "tt sdk reportGameLogin");
        GameReportHelper.onEventLogin("login", true);
    }

    public void reportGameCreateGameRole(HashMap<String, String> data) {
        Log.d(TAG, "tt sdk reportGameCreateGameRole");
        // A null map throws; a missing "roleId" key passes null on.
        GameReportHelper.onEventCreateGameRole(data.get("roleId"));
    }

    public void reportGameUpdateLevel(HashMap<String, String> data) {
        Log.d(TAG, "tt sdk reportGameUpdateLevel");
        // A missing or non-numeric "roleLevel" makes parseInt throw NumberFormatException.
        GameReportHelper.onEventUpdateLevel(Integer.parseInt(data.get("roleLevel")));
    }
}
