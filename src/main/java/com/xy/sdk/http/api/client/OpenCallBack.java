package com.xy.sdk.http.api.client;

import com.xy.sdk.http.api.ResponseData;

/**
 * Reply of one server request, delivered on the main thread. onFail is a network or protocol
 * error; a refusal by the server arrives through onSuccess with its code.
 */
public interface OpenCallBack {
    void onSuccess(ResponseData responseData);

    void onFail(int code, String msg);
}
