/*
 * Looks up resource ids by name and type at run time in the app's own package, so SDK code refers
 * to layouts, views, drawables, styles and colors by their names. Also offers an activity check
 * that accepts null.
 */
package com.zalbetix.sdk.api.utils;

import android.app.Activity;
import android.content.Context;

/** Activity checks and resource ids looked up by name. */
public class JJUtils {

    public static boolean isFinishing(Activity activity) {
        // A null activity counts as finishing, so callers can skip UI work with one check.
        return activity == null || activity.isFinishing();
    }

    public static int getDrawableResId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getLayoutResId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getIDResId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStyleResId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getColorResId(Context context, String name) {
        return getResId(context, name, "color");
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when the package has no resource of that name and type, so
        // callers get 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
