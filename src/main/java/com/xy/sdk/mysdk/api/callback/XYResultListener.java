package com.xy.sdk.mysdk.api.callback;

import android.os.Bundle;

/** Result of an SDK call for the game. */
public interface XYResultListener {
    void onSuccess(Bundle bundle);

    void onFail(int code, String msg);
}
