package com.xy.sdk.mysdk.utils;

import android.app.Application;
import android.content.Context;

import com.xy.sdk.mysdk.model.init.InitParams;

import java.lang.reflect.Method;

/**
 * Calls the optional channel module by class name when the game ships it; without it the call
 * is only logged.
 */
public class ReflectApi {

    static final String CHANNEL_CLASS = "com.xy.sdk.channel.XYChannelApp";

    public static void invokeXYAPP(Application app, InitParams params) {
        invokeStatic(CHANNEL_CLASS, "initApp", new Class[]{Application.class, InitParams.class}, app, params);
    }

    public static void invokeattachBaseContext(Application app, Context base) {
        invokeStatic(CHANNEL_CLASS, "attachBaseContext", new Class[]{Application.class, Context.class}, app, base);
    }

    /** Runs a public static method of an optional class; returns whether it ran. */
    static boolean invokeStatic(String className, String method, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName(className).getMethod(method, types);
            m.invoke(null, args);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.d("ReflectApi--->" + className + " 不存在，跳过 " + method);
        } catch (Exception e) {
            LogUtil.w("ReflectApi--->" + className + "." + method + " 调用失败: " + e);
        }
        return false;
    }
}
