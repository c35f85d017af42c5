package com.xy.sdk.mysdk.api.callback;

/** Outcome of a channel login verification: code "0" on success. */
public interface MLoginListener {
    void data(String code, String msg);
}
