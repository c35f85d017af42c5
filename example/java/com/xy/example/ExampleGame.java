package com.xy.example;

import android.content.Context;

import com.xy.sdk.mysdk.api.BaseXYGameApi;
import com.xy.sdk.mysdk.api.XYGameSDKInterface;
import com.xy.sdk.mysdk.api.callback.XYResultListener;

/** The example game's own facade; one instance for the whole game. */
public class ExampleGame extends BaseXYGameApi {

    public static final ExampleGame API = new ExampleGame();

    /** Only a channel build (usesdk other than 100) supplies a platform; this game uses the built-in one. */
    @Override
    public XYGameSDKInterface getPlatform(Context context, XYResultListener listener) {
        return null;
    }
}
