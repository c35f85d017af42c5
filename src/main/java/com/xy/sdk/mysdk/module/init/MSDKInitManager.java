/*
 * A single shared instance reads xy_sdk_config.json from assets on first use. It caches the parsed
 * object and the GetGameConfig built from it, and stores the server address in ApiUrl.BASE_URL.
 * getMultiConfig, getEventConfig and getGameConfig all go through that lazy read; when the asset
 * can't be read, an empty JSON object is used instead. init posts the init request and copies the
 * server's switches into ApiUrl before calling onSuccess, so code reading those fields should run
 * after the listener hears success.
 */
package com.xy.sdk.mysdk.module.init;

import android.content.Context;
import android.os.Bundle;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.http.api.client.OpenCallBack;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.model.init.InitEvent;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the SDK's config asset (switches, event settings, the game's identity and the server's
 * address) and runs the server's init request.
 */
public class MSDKInitManager {

    public static final String CONFIG_FILE = "xy_sdk_config.json";

    private static MSDKInitManager instance;

    private JSONObject config;
    private GetGameConfig gameConfig;

    public static synchronized MSDKInitManager getInstance() {
        if (instance == null) instance = new MSDKInitManager();
        return instance;
    }

    /** The config asset, read once; null when it is missing or not JSON. */
    private synchronized JSONObject config(Context context) {
        // Only a successful parse fills config, so after a failure the asset is read again on the
        // next call instead of the failure being cached.
        if (config == null) {
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; the whole asset is
                // buffered before it is decoded as UTF-8.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                config = new JSONObject(out.toString("UTF-8"));
                gameConfig = new GetGameConfig(config);
                // A config without server_url sets the base address to an empty string.
                ApiUrl.BASE_URL = config.optString("server_url");
            } catch (Exception e) {
                LogUtil.w("MSDKInitManager--->配置文件读取失败: " + e);
            }
        }
        return config;
    }

    /** The SDK's switches; a non-empty appkey replaces the asset's. */
    public InitParams getMultiConfig(Context context, String appkey) {
        InitParams params = new InitParams(config(context) == null ? new JSONObject() : config);
        applyAppkey(appkey);
        return params;
    }

    private void applyAppkey(String appkey) {
        // A null or empty appkey keeps the asset's value; so does a config that failed to load,
        // since then there is no gameConfig to change.
        if (appkey != null && !appkey.isEmpty() && gameConfig != null) {
            gameConfig.setAppkey(appkey);
        }
    }

    public InitEvent getEventConfig(Context context) {
        return new InitEvent(config(context) == null ? new JSONObject() : config);
    }

    /** The game's identity; null, and the listener told, when the config is missing. */
    public GetGameConfig getGameConfig(Context context, XYResultListener listener) {
        // The listener hears code 203 on every call while the asset is missing, because the read
        // is retried each time.
        if (config(context) == null && listener != null) {
            listener.onFail(203, "缺少配置文件 " + CONFIG_FILE);
        }
        return gameConfig;
    }

    /** The server's init request; on 200 its reply sets the ApiUrl switches before the listener hears. */
    public void init(Context context, String appkey, InitParams params, final XYResultListener listener) {
        applyAppkey(appkey);
        new HttpManager(context).initReauest(params, new OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                // A reply that arrives but isn't code 200 is passed to the listener with the
                // server's own code and message.
                if (responseData.getCode() != 200) {
                    listener.onFail(responseData.getCode(), responseData.getMsg());
                    return;
                }
                try {
                    JSONObject data = new JSONObject(responseData.getData());
                    // Absent keys fall back to these defaults: the flags become the string "false"
                    // except user_ball "true", the two centers become empty strings and heart_time
                    // becomes 60.
                    ApiUrl.XY_ONLINE_STATE = data.optString("online_state", "false");
                    ApiUrl.XY_PAY_STATE = data.optString("pay_state", "false");
                    ApiUrl.XY_BOL_USER_IDENTIFY = data.optString("user_identify", "false");
                    ApiUrl.XY_BOL_MOBILE_BIND = data.optString("mobile_bind", "false");
                    ApiUrl.XY_BOL_USER_BALL = data.optString("user_ball", "true");
                    ApiUrl.XY_PAY_CENTER = data.optString("pay_center");
                    ApiUrl.XY_BALL_CENTER = data.optString("ball_center");
                    ApiUrl.XY_HEART_TIME = data.optInt("heart_time", 60);
                } catch (JSONException e) {
                    listener.onFail(203, "初始化数据异常");
                    return;
                }
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onFail(code, msg);
            }
        });
    }
}
