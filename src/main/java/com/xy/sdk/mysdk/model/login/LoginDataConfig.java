package com.xy.sdk.mysdk.model.login;

import android.content.Context;

/** The login token, kept in SharedPreferences. */
public class LoginDataConfig {

    private static final String PREFS = "xy_login_data";

    public static void setLoginToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    /** "" when nobody is logged in. */
    public static String getLoginToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "");
    }
}
