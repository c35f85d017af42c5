package com.zalbetix.sdk.api.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/** Full-screen (immersive) window settings for the SDK's dialogs. */
public class MenuUtil {

    /** Hides the navigation and status bars and, from API 28, lets the window use the cut-out area. */
    @SuppressWarnings("deprecation")
    public static void hideBottomUIMenu(Activity activity, WindowManager.LayoutParams params) {
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
