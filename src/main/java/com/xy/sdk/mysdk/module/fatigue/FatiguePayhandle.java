/*
 * Parses a pay-limit reply and reports it through exactly one callback method: fatiguePayFail when
 * the text isn't JSON or is_age or identify is missing or mistyped, otherwise fatiguePayResult.
 */
package com.xy.sdk.mysdk.module.fatigue;

import com.xy.sdk.mysdk.api.callback.FatiguePayCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server's pay-limit answer {is_age, identify, msg}. */
public class FatiguePayhandle {

    public static void fatiguePayData(String data, FatiguePayCallback callback) {
        boolean isAge;
        int identify;
        String msg;
        try {
            JSONObject json = new JSONObject(data);
            isAge = json.getBoolean("is_age");
            identify = json.getInt("identify");
            // msg is optional and becomes an empty string when absent.
            msg = json.optString("msg");
        } catch (JSONException e) {
            callback.fatiguePayFail();
            return;
        }
        callback.fatiguePayResult(isAge, identify, msg);
    }
}
