/*
 * Sets immersive-sticky flags on the activity's decor view so the status and navigation bars stay
 * hidden and reappear only briefly after a swipe.
 */
package com.xy.sdk.mysdk.utils;

import android.app.Activity;
import android.view.View;

/** Keeps the game's screen immersive: navigation and status bars hidden. */
public class AdapterUtil {

    public static void hideBottomUIMenu(Activity activity) {
        // A null activity or window is ignored.
        if (activity == null || activity.getWindow() == null) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
