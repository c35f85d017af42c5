package com.zalbetix.sdk.api.ui.floatview;

/** Menu width and item size (px) of the float ball's menu. */
public class FloatMenuCfg {

    final int mSize;
    final int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        mSize = size;
        mItemSize = itemSize;
    }
}
