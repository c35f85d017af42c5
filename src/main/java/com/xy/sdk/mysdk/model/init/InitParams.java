/*
 * Reads the SDK switches once from the config JSON; the values are fixed after construction.
 * Integer switches become 0 when absent or not numeric, and isForce defaults to "0". usesdk picks
 * the platform, with 100 meaning the built-in GameSDK, and any other value requiring getPlatform
 * to supply one.
 */
package com.xy.sdk.mysdk.model.init;

import org.json.JSONObject;

/** The SDK's switches from the config asset. */
public class InitParams {

    private final int usesdk, isPrivacy, usePlatformExit, loginType, silentLogin;
    private final String isForce;

    public InitParams(JSONObject config) {
        usesdk = config.optInt("usesdk");
        isForce = config.optString("isForce", "0");
        isPrivacy = config.optInt("isPrivacy");
        usePlatformExit = config.optInt("usePlatformExit");
        loginType = config.optInt("loginType");
        silentLogin = config.optInt("silentLogin");
    }

    public int getUsesdk() { return usesdk; }

    public String getIsForce() { return isForce; }

    public int getIsPrivacy() { return isPrivacy; }

    public int getUsePlatformExit() { return usePlatformExit; }

    public int getLoginType() { return loginType; }

    public int getSilentLogin() { return silentLogin; }
}
