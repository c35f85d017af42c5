package com.zalbetix.sdk.api.ui.floatview;

import android.graphics.drawable.Drawable;

/** Size (px), icon, corner and vertical offset (px) of the float ball. */
public class FloatBallCfg {

    public enum Gravity { LEFT_TOP }

    final int mSize;
    final Drawable mIcon;
    final Gravity mGravity;
    final int mOffsetY;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
        mOffsetY = offsetY;
    }
}
