package com.xy.sdk.mysdk.api.callback;

/** The server's pay-limit answer; fatiguePayFail when it could not be read. */
public interface FatiguePayCallback {
    void fatiguePayResult(boolean isAge, int identify, String msg);

    void fatiguePayFail();
}
