package com.xy.sdk.mysdk.api.callback;

/** The server's anti-addiction answer; fatigueFail when it could not be read. */
public interface FatigueCallback {
    void fatigueResult(boolean isAge, int identify, String noticeMsg);

    void fatigueFail();
}
