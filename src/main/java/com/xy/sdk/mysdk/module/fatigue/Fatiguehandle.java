/*
 * Parses an anti-addiction reply and reports it through exactly one callback method: fatigueFail
 * when the text isn't JSON or is_age or identify is missing or mistyped, otherwise fatigueResult.
 */
package com.xy.sdk.mysdk.module.fatigue;

import com.xy.sdk.mysdk.api.callback.FatigueCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server's anti-addiction answer {is_age, identify, notice}. */
public class Fatiguehandle {

    public static void fatigueMyData(String data, FatigueCallback callback) {
        boolean isAge;
        int identify;
        String notice;
        try {
            JSONObject json = new JSONObject(data);
            isAge = json.getBoolean("is_age");
            identify = json.getInt("identify");
            notice = json.optString("notice");
        } catch (JSONException e) {
            callback.fatigueFail();
            return;
        }
        // The callback runs outside the try, so an exception thrown inside it is not turned into
        // fatigueFail.
        callback.fatigueResult(isAge, identify, notice);
    }
}
