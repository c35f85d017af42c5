/*
 * Checks a login reply, saves the token to LoginDataConfig and hands the game a bundle with uid,
 * uname and token through the result listener.
 */
package com.xy.sdk.mysdk.module.login;

import android.content.Context;
import android.os.Bundle;

import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.mysdk.api.callback.MLoginListener;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the server's user reply into the game's login result. */
public class MLoginHandle {

    /** A login reply: 200 goes on to loginMyData, anything else fails both listeners. */
    public static void loginData(Context context, ResponseData responseData, XYResultListener listener,
                                 MLoginListener mLoginListener) {
        // A 200 reply with null data also counts as failure; then the listener gets the reply's
        // code and message, and the MLoginListener gets the same code as a string.
        if (responseData.getCode() == 200 && responseData.getData() != null) {
            loginMyData(context, responseData.getData(), listener);
        } else {
            listener.onFail(responseData.getCode(), responseData.getMsg());
            mLoginListener.data(String.valueOf(responseData.getCode()), responseData.getMsg());
        }
    }

    /** Stores the token and hands the game uid, user name and token. */
    public static void loginMyData(Context context, String data, XYResultListener listener) {
        try {
            JSONObject json = new JSONObject(data);
            // The token is saved before uid and uinfo are read, so a reply missing either still
            // leaves the token stored while the listener hears failure.
            String token = json.getString("token");
            LoginDataConfig.setLoginToken(context, token);
            Bundle bundle = new Bundle();
            bundle.putString("uid", json.getString("uid"));
            // uinfo must be present as an object, but a missing uname inside it becomes an empty
            // string.
            bundle.putString("uname", json.getJSONObject("uinfo").optString("uname"));
            bundle.putString("token", token);
            LogUtil.w("MLoginHandle--->登录成功 uid=" + bundle.getString("uid"));
            listener.onSuccess(bundle);
        } catch (JSONException e) {
            LogUtil.w("MLoginHandle--->登录数据异常: " + e.getMessage());
            listener.onFail(203, "登录数据异常");
        }
    }
}
