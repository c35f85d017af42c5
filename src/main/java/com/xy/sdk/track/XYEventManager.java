package com.xy.sdk.track;

import android.content.Context;

import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.mysdk.utils.LogUtil;

/** Reports the SDK's events (login, pay, exit, enter game) to the server. */
public class XYEventManager {

    private static XYEventManager instance;

    private HttpManager httpManager;

    public static synchronized XYEventManager getInstance() {
        if (instance == null) instance = new XYEventManager();
        return instance;
    }

    public void init(Context context) {
        httpManager = new HttpManager(context.getApplicationContext());
    }

    /** Before init there is no context to send with, so the event is only logged. */
    public void setEvent(String event) {
        LogUtil.d("XYEventManager--->" + event);
        if (httpManager != null) {
            httpManager.eventPost(event);
        }
    }
}
