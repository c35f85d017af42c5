/*
 * Declares what a game calls through its facade and what each platform binding implements. This
 * covers the account flow (login, silent sign-in, change account, exit, real name), role reports
 * passed as string maps, payment, ads and web dialogs. It also forwards Activity lifecycle,
 * activity-result and permission-result calls. Listeners given through the set...Listener methods
 * receive events the platform raises on its own, such as an account switch, rather than the answer
 * to a single call.
 */
package com.xy.sdk.mysdk.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.xy.sdk.mysdk.api.callback.RealNameResultListener;
import com.xy.sdk.mysdk.api.callback.XYAdResultListener;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.model.pay.MPayInfo;

import java.util.HashMap;

/** What a game can ask of the SDK, and what each platform binding implements. */
public interface XYGameSDKInterface {

    void attachBaseContext(Application application, Context base);

    void startGame();

    void upgradeRoleInfo(HashMap<String, String> roleInfo);

    void fixRoleNameInfo(HashMap<String, String> roleInfo);

    void enterGameInfo(HashMap<String, String> roleInfo);

    void createRoleInfo(HashMap<String, String> roleInfo);

    /**
     * In GameSDK the outcome arrives later, through the listener set by setSwitchAccountListener.
     */
    void changeAccount(Context context, XYResultListener listener);

    void exit(Context context, XYResultListener listener);

    void realName(Context context, RealNameResultListener listener);

    void showPersonalDialog(Context context);

    void showWebDialog(String url);

    void login(Context context, XYResultListener listener);

    void silentSignIn(Context context, XYResultListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    void pay(Context context, MPayInfo mPayInfo, XYResultListener listener);

    /**
     * In GameSDK, isLoad "1" only loads the ad, and the ad's type is taken from the server reply
     * rather than adv_type.
     */
    void Advertising(Context context, String site_id, String adv_type, String isLoad, XYAdResultListener listener);

    void jumpLeisureSubject();

    void onBannerClose();

    /**
     * In GameSDK this replaces the context shared by all later platform calls.
     */
    void setContext(Context context);

    void setSwitchAccountListener(XYResultListener listener);

    void setBackToLoginListener(XYResultListener listener);

    void setRealNameListener(RealNameResultListener listener);
}
