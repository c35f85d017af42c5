/*
 * Copies game_id, appkey and channel out of the parsed config once; a missing key reads as an
 * empty string.
 */
package com.xy.sdk.mysdk.module.init;

import org.json.JSONObject;

/** The game's identity from the config asset. */
public class GetGameConfig {

    private final String gameId, channel;
    private String appkey;

    public GetGameConfig(JSONObject config) {
        gameId = config.optString("game_id");
        appkey = config.optString("appkey");
        channel = config.optString("channel");
    }

    public String getGameId() { return gameId; }

    public String getAppkey() { return appkey; }

    /**
     * Package-private, so only classes in this package, such as MSDKInitManager, can swap in an
     * appkey passed at runtime.
     */
    void setAppkey(String appkey) { this.appkey = appkey; }

    public String getChannel() { return channel; }
}
