package com.xy.sdk.mysdk.api.callback;

/** Real-name result for the game: the status, whether verification is needed, and the age. */
public interface RealNameResultListener {
    void onRealNameResult(boolean statu, boolean isNeedVerify, int age);
}
