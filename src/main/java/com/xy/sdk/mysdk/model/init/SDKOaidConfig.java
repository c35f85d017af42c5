package com.xy.sdk.mysdk.model.init;

import android.content.Context;

/** Receives the OAID from MsaHelper (by reflection) and stores it where SDKDataConfig reads it. */
public class SDKOaidConfig {

    public void putOIAD(Context context, String oaid) {
        SDKDataConfig.prefs(context).edit().putString(SDKDataConfig.KEY_OAID, oaid).apply();
    }
}
