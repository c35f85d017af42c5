/*
 * Thin wrappers over android.util.Log at debug, info and warning level, all under the tag XYSDK.
 */
package com.xy.sdk.mysdk.utils;

import android.util.Log;

/** The SDK's log, under one tag. */
public class LogUtil {

    public static final String TAG = "XYSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
