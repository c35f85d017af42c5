package com.xy.sdk.mysdk.model.init;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Device data the SDK keeps in SharedPreferences. */
public class SDKDataConfig {

    static final String PREFS = "xy_sdk_data";
    static final String KEY_OAID = "oaid";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Time of the last permission refusal. */
    public static void putTM(Context context, long tm) {
        prefs(context).edit().putLong("tm", tm).apply();
    }

    public static long getTM(Context context) {
        return prefs(context).getLong("tm", 0);
    }

    /** Whether the first-run permission request was made. */
    public static void putFirst(Context context, boolean first) {
        prefs(context).edit().putBoolean("first", first).apply();
    }

    public static boolean getFirst(Context context) {
        return prefs(context).getBoolean("first", false);
    }

    public static void putOutIp(Context context, String ip) {
        prefs(context).edit().putString("out_ip", ip).apply();
    }

    /** Made once, then kept. */
    public static synchronized String getDeviceID(Context context) {
        String id = prefs(context).getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The OAID that SDKOaidConfig stored, "" when none. */
    public static String getMDID(Context context) {
        return prefs(context).getString(KEY_OAID, "");
    }
}
