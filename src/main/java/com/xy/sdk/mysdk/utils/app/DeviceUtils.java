package com.xy.sdk.mysdk.utils.app;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.mysdk.utils.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;

/** Device data that needs the network. */
public class DeviceUtils {

    /** Asks the server which address the request came from, waiting for it; "" on failure. */
    public static String GetNetIp() {
        try {
            ResponseData reply = HttpManager.request(null, ApiUrl.IP, new HashMap<String, String>());
            if (reply.getCode() == 200) {
                return new JSONObject(reply.getData()).optString("ip");
            }
        } catch (Exception e) {
            LogUtil.w("GetNetIp--->" + e);
        }
        return "";
    }
}
