package com.xy.sdk.mysdk.api.callback;

/** Progress of one ad for the game; adType is the ad's type (2: rewarded video). */
public interface XYAdResultListener {
    void onAdLoadFail(int adType);

    void onAdLoadSuccess(int adType);

    void onAdClicked(int adType);

    void onAdShow(int adType);

    void onAdClose(int adType);

    void onAdLeave(int adType);

    void onAdFail(int adType);

    void onRewarded();

    void onFail(int code, String msg);
}
