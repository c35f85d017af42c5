/*
 * Each public method forwards to one static method of the event class through
 * ReflectApi.invokeStatic, passing the parameter types the target must declare. Whether the call
 * ran is ignored, so callers get no sign that the module is missing.
 */
package com.xy.sdk.mysdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.xy.sdk.mysdk.model.init.InitEvent;

/**
 * Calls the optional event module by class name when the game ships it; without it each call is
 * only logged.
 */
public class ReflectEvent {

    static final String EVENT_CLASS = "com.xy.sdk.event.XYEventApi";

    private static void invoke(String method, Class<?>[] types, Object... args) {
        // getMethod matches these types exactly, so a target that declares, say, Object instead of
        // String is not found, and the call is logged as a failure.
        ReflectApi.invokeStatic(EVENT_CLASS, method, types, args);
    }

    public static void invokeEventApp(Application app, InitEvent event) {
        invoke("onApp", new Class[]{Application.class, InitEvent.class}, app, event);
    }

    public static void invokeEventInit(Context context, InitEvent event, String deviceId, String oaid) {
        invoke("init", new Class[]{Context.class, InitEvent.class, String.class, String.class}, context, event, deviceId, oaid);
    }

    public static void invokeEventRegister(String method) {
        invoke("register", new Class[]{String.class}, method);
    }

    public static void invokeEventLogin(String method) {
        invoke("login", new Class[]{String.class}, method);
    }

    public static void invokeEventPurchase(String type, String name, String id, String num, String channel,
                                           String currency, String amount) {
        // purchase takes seven Strings, so the type array is filled rather than written out.
        Class<?>[] types = new Class[7];
        java.util.Arrays.fill(types, String.class);
        invoke("purchase", types, type, name, id, num, channel, currency, amount);
    }

    public static void invokeOnWatchAppAd(Context context) {
        invoke("onWatchAppAd", new Class[]{Context.class}, context);
    }

    public static void invokeOnGameWatchRewardVideo(Context context) {
        invoke("onGameWatchRewardVideo", new Class[]{Context.class}, context);
    }

    public static void invokeEventOnRequestPermissionsResult(Activity activity, int requestCode,
                                                             String[] permissions, int[] grantResults) {
        // requestCode is declared as int.class to match a primitive parameter; reflection unboxes
        // the Integer argument.
        invoke("onRequestPermissionsResult", new Class[]{Activity.class, int.class, String[].class, int[].class},
                activity, requestCode, permissions, grantResults);
    }
}
