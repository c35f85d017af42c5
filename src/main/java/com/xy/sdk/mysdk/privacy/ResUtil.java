package com.xy.sdk.mysdk.privacy;

import android.content.Context;

/** Resource ids looked up by name. */
public class ResUtil {

    public static int getIdResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
