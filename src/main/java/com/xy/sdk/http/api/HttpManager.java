/*
 * Sends form-encoded POST requests to ApiUrl.BASE_URL plus a path and wraps the JSON reply in
 * ResponseData. Each public request method builds a small parameter map and hands it to post. post
 * runs the static request on a shared cached thread pool, then posts the outcome to the main
 * looper. request puts game identity, device id and token ahead of the call's own parameters, so a
 * call parameter with the same key overrides them. Network, HTTP-status and JSON errors become
 * onFail(-1, text), and a null callback makes the request fire-and-forget.
 */
package com.xy.sdk.http.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xy.sdk.http.api.client.OpenCallBack;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.init.SDKDataConfig;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.model.pay.MPayInfo;
import com.xy.sdk.mysdk.module.init.GetGameConfig;
import com.xy.sdk.mysdk.module.init.MSDKInitManager;
import com.xy.sdk.mysdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the SDK server. Each runs off the main thread; its reply comes back on the main
 * thread through OpenCallBack. Every request carries the game's identity and the login token.
 */
public class HttpManager {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests do not
     * wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Read on the pool thread by post, so every background request carries identity and token.
     */
    private final Context context;

    public HttpManager(Context context) {
        this.context = context;
    }

    /**
     * Sends one request and waits for its reply. context may be null, then only params are sent.
     */
    public static ResponseData request(Context context, String path, Map<String, String> params) throws Exception {
        // LinkedHashMap keeps insertion order, so the body lists identity fields first; a later
        // putAll replaces a same-named value in place.
        Map<String, String> all = new LinkedHashMap<>();
        if (context != null) {
            // The game fields are added only when a config is returned; otherwise the request goes
            // out without them.
            GetGameConfig game = MSDKInitManager.getInstance().getGameConfig(context, null);
            if (game != null) {
                all.put("game_id", game.getGameId());
                all.put("appkey", game.getAppkey());
                all.put("channel", game.getChannel());
            }
            all.put("device_id", SDKDataConfig.getDeviceID(context));
            // Added whenever a context is given, even when the stored token is empty, as after a
            // logout clears it.
            all.put("token", LoginDataConfig.getLoginToken(context));
        }
        all.putAll(params);
        StringBuilder body = new StringBuilder();
        // Keys and values are URL-encoded as UTF-8 and joined with '&', and a null value becomes
        // empty. For example, {uname="a b", ext=null} gives "uname=a+b&ext=".
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        // No slash is inserted between base and path.
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiUrl.BASE_URL + path).openConnection();
        try {
            // Connecting and each read give up after 10 seconds with an exception, which post
            // reports as onFail.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream here finishes the body before the reply is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses such as 404 or 500, so those also end
            // in onFail.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies in 4 KB chunks until read signals the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            }
            // A reply that is not a JSON object throws JSONException and is reported like a
            // network error.
            return new ResponseData(new JSONObject(reply.toString("UTF-8")));
        } finally {
            // Runs on success and on every exception, releasing the connection.
            conn.disconnect();
        }
    }

    private void post(final String path, final Map<String, String> params, final OpenCallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Exactly one of data and error ends up set; the request either returns or throws.
                ResponseData data = null;
                String error = null;
                try {
                    data = request(context, path, params);
                } catch (Exception e) {
                    error = "网络异常：" + e.getMessage();
                    LogUtil.w("HttpManager--->" + path + " " + error);
                }
                // With no callback, the outcome is dropped after the log line above.
                if (callBack == null) return;
                final ResponseData reply = data;
                final String msg = error;
                // A new Handler on the main looper makes both callbacks run on the main thread,
                // wherever the request ran.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply != null) {
                            callBack.onSuccess(reply);
                        } else {
                            callBack.onFail(-1, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes alternating keys and values and needs an even count. For example,
     * params("a","1","b","2") gives {a=1, b=2}, and no arguments give an empty map.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    public void initReauest(InitParams params, OpenCallBack callBack) {
        post(ApiUrl.INIT, params("usesdk", String.valueOf(params.getUsesdk())), callBack);
    }

    public void deviceInitReauest(InitParams params, OpenCallBack callBack) {
        post(ApiUrl.DEVICE_INIT, params("usesdk", String.valueOf(params.getUsesdk())), callBack);
    }

    public void registerReauest(String uname, String password, OpenCallBack callBack) {
        post(ApiUrl.REGISTER, params("uname", uname, "password", password), callBack);
    }

    public void loginReauest(String uname, String password, OpenCallBack callBack) {
        post(ApiUrl.LOGIN, params("uname", uname, "password", password), callBack);
    }

    /** Signs this device in; isSilent is sent so the server knows no screen was shown. */
    public void silentSignInReauest(OpenCallBack callBack, boolean isSilent) {
        // The flag travels as "1" or "0".
        post(ApiUrl.SILENT_LOGIN, params("silent", isSilent ? "1" : "0"), callBack);
    }

    /** Asks the server to verify a channel's login data. */
    public void mLogin(String data, OpenCallBack callBack) {
        post(ApiUrl.LOGIN_VERIFY, params("data", data), callBack);
    }

    public void realNameReauest(String name, String idCard, OpenCallBack callBack) {
        post(ApiUrl.REAL_NAME, params("name", name, "id_card", idCard), callBack);
    }

    public void bindPhoneReauest(String mobile, OpenCallBack callBack) {
        post(ApiUrl.BIND_PHONE, params("mobile", mobile), callBack);
    }

    public void roleInfoPost(String type, HashMap<String, String> info) {
        Map<String, String> map = params("type", type);
        // Role entries are merged after "type", so an entry named "type" replaces it; no callback
        // is involved, so the result is never seen.
        if (info != null) map.putAll(info);
        post(ApiUrl.ROLE_REPORT, map, null);
    }

    public void fatigueReauest(OpenCallBack callBack) {
        post(ApiUrl.FATIGUE, params(), callBack);
    }

    public void payFatigueResult(MPayInfo info, OpenCallBack callBack) {
        // Only the amount is sent for the pay-limit check.
        post(ApiUrl.PAY_FATIGUE, params("money", String.valueOf(info.getDmoney())), callBack);
    }

    public void payOrderReauest(MPayInfo info, String ext, OpenCallBack callBack) {
        // Fields come from MPayInfo as they are; any null value is sent as an empty string.
        post(ApiUrl.PAY_ORDER, params("access_token", info.getAccess_token(), "product_id", info.getProductId(),
                "product_name", info.getProductName(), "money", String.valueOf(info.getDmoney()),
                "cp_order_no", info.getCpOrderNo(), "role_id", info.getRoleId(),
                "server_id", info.getServerId(), "ext", ext), callBack);
    }

    public void payQueryReauest(String orderNo, OpenCallBack callBack) {
        post(ApiUrl.PAY_QUERY, params("m_order_no", orderNo), callBack);
    }

    public void AdvertisingReauest(String advId, String advType, OpenCallBack callBack) {
        post(ApiUrl.ADVERTISING, params("adv_id", advId, "adv_type", advType), callBack);
    }

    /**
     * Fire-and-forget, like eventPost below; failures only reach the log.
     */
    public void sdkErrorLogPost(String type, String msg) {
        post(ApiUrl.ERROR_LOG, params("type", type, "msg", msg), null);
    }

    public void eventPost(String event) {
        post(ApiUrl.EVENT, params("event", event), null);
    }
}
