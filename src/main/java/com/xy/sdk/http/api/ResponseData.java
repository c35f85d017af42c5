package com.xy.sdk.http.api;

import org.json.JSONObject;

/**
 * The server's reply {"code", "msg", "data"}; data is kept as JSON text, null when absent.
 */
public class ResponseData {

    private final int code;
    private final String msg;
    private final String data;

    public ResponseData(JSONObject json) {
        code = json.optInt("code", -1);
        msg = json.optString("msg");
        data = json.isNull("data") ? null : json.opt("data").toString();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
