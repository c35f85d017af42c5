package com.zalbetix.sdk.api.openapi;

import org.json.JSONObject;

/** Results of the SDK screens, reported by XYBaseImpl to the platform that hosts it. */
public interface XYBaseCallback {

    void xyLoginNotify(int flag, JSONObject data);

    void xyPayNotify(int code, String msg);

    void xyRealNameNotify(boolean isRealName, JSONObject data);

    void xySwitchAccountNotify(int flag);

    void xySwitchAccountNotify();

    void xyExitGame(int flag);
}
