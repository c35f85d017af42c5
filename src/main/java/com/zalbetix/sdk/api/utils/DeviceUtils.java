package com.zalbetix.sdk.api.utils;

import android.content.res.Resources;

/** Display helpers. */
public class DeviceUtils {

    /** Converts dp to pixels for the given resources' display, rounded. */
    public static int dipToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
