/*
 * Routes a game's SDK calls (app start-up, login, pay, ads, role reports and lifecycle) through
 * HttpManager, then on to abstract platform hooks that subclasses implement. initApp must run
 * first, because the constructor and most methods read the static initParams and initEvent it
 * loads. When initEvent's flag is "1", each step also reports events through TTManager and
 * ReflectEvent. Static fields hold the caller's listeners, the Context, and the flags enterGame,
 * fatigueHeartState and isFirstGame. startGame, fatigueHeart and timeOver form a loop: a first
 * server check, then a TimerUtil countdown whose end triggers the next check, with dialogs that
 * can block play or send the player back to login.
 */
package com.xy.sdk.mysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.http.api.client.OpenCallBack;
import com.xy.sdk.mysdk.TTManager;
import com.xy.sdk.mysdk.api.callback.FatigueCallback;
import com.xy.sdk.mysdk.api.callback.FatiguePayCallback;
import com.xy.sdk.mysdk.api.callback.MLoginListener;
import com.xy.sdk.mysdk.api.callback.RealNameResultListener;
import com.xy.sdk.mysdk.api.callback.XYAdResultListener;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.api.gamesdk.GameSDK;
import com.xy.sdk.mysdk.model.XYConstant;
import com.xy.sdk.mysdk.model.init.InitEvent;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.init.SDKDataConfig;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.model.pay.MPayInfo;
import com.xy.sdk.mysdk.module.fatigue.FatigueDialog;
import com.xy.sdk.mysdk.module.fatigue.FatiguePayhandle;
import com.xy.sdk.mysdk.module.fatigue.Fatiguehandle;
import com.xy.sdk.mysdk.module.init.MSDKInitManager;
import com.xy.sdk.mysdk.module.login.MLoginHandle;
import com.xy.sdk.mysdk.privacy.ResUtil;
import com.xy.sdk.mysdk.utils.AdapterUtil;
import com.xy.sdk.mysdk.utils.LogUtil;
import com.xy.sdk.mysdk.utils.ReflectApi;
import com.xy.sdk.mysdk.utils.ReflectEvent;
import com.xy.sdk.mysdk.utils.TimerUtil;
import com.xy.sdk.mysdk.utils.ToastUtils;
import com.xy.sdk.oaid.MsaHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimeOverCallback so TimerUtil can call timeOver on this instance when the
 * XY_HEART_TIME countdown ends.
 */
public abstract class Platform implements XYGameSDKInterface, TimerUtil.TimeOverCallback {

    /**
     * Static, so every instance shares the Context last passed to a constructor. The constructor's
     * event setup, onPause and onResume cast it to Activity, so it must be one.
     */
    protected static Context context;

    /**
     * Extra string sent with each order request in isPay; it stays empty unless changed.
     */
    protected String ext = "";

    /**
     * These are static and overwritten by each call that sets them. onLoginFail, onInitFail and
     * onPayFail therefore reach the listener of the latest login, constructor or pay call, and
     * need that call to have happened first.
     */
    protected static XYResultListener payListener, loginListener, initListener, switchAccountListener, backToLoginListener, upgradeRoleInfoListener;

    // 判断充值是否关闭了
    protected boolean isPay = true;

    // 游戏启动后开始计时
    protected boolean isStartGame = false;

    //判断实名认证信息
    protected boolean isStatu = false;
    /**
     * Overwritten by realResultCallback before its checks read it.
     */
    protected int identify = 3;
    /**
     * Player age from realResultCallback. It is 0 until then, and startGame treats any value under
     * 18, including 0, as a minor who needs the play-time check.
     */
    protected int age = 0;

    /**
     * 0 means no play-time check has run since the last account change, so startGame sends the
     * first request. 1 makes startGame restart the timer instead. startGame, pay and timeOver set
     * it to 1, and changeAccount sets it back to 0.
     */
    protected static int isFirstGame = 0;
    protected HttpManager httpManager = null;

    private FatigueDialog fatigueDialog;
    /**
     * Becomes false once a check blocks play; startGame then does nothing until login or
     * changeAccount sets it back.
     */
    protected static boolean enterGame = true;
    /**
     * True while fatigueHeart's request is in flight, so another startGame cannot start a second
     * one. Every result path except a block or the identify 0 notice clears it again.
     */
    protected static boolean fatigueHeartState = false;

    /**
     * Loaded once by initApp and shared by every instance; both must be set before the constructor
     * runs.
     */
    protected static InitParams initParams;
    protected static InitEvent initEvent;

    //实名回调
    public RealNameResultListener realNameListener;

    /**
     * Lets initApp fetch device ids through MsaHelper only on its first call in the process.
     */
    public static boolean isOaid = true;

    /**
     * The null checks keep configs loaded by an earlier call, so calling this again only repeats
     * the event, device id and API setup below.
     */
    public static void initApp(Application app) {
        LogUtil.i("Platform ----> initApp");

        if(initParams == null){
            initParams = MSDKInitManager.getInstance().getMultiConfig(app,"");
        }

        if(initEvent == null){
            initEvent = MSDKInitManager.getInstance().getEventConfig(app);
        }

        ReflectEvent.invokeEventApp(app,initEvent);


        if(isOaid){
            new MsaHelper().getDeviceIds(app.getApplicationContext());
            isOaid = false;
        }


        // Both receive initParams, so they must run after it is loaded above.
        ReflectApi.invokeXYAPP(app,initParams);
        GameSDK.initApp(app,initParams);
    }

    /**
     * Passes the application's base context straight to ReflectApi; nothing else happens here.
     */
    public static void invokeattachBaseContext(Application app, Context baseContext){
        ReflectApi.invokeattachBaseContext(app,baseContext);

    }

    /**
     * The listener and httpManager are set before initPlatform runs, so a subclass can use them,
     * including onInitFail, from there.
     */
    public Platform(Context context, XYResultListener listener) {
        LogUtil.w("Platform init--->");
        this.context = context;

        initListener = listener;

        httpManager = new HttpManager(context);

        // Reads initEvent directly, so a Platform built before initApp has run fails here.
        if(initEvent.getIsEvent().equals("1")){
            TTManager.getInstance().init((Activity)context,context,initEvent,SDKDataConfig.getMDID(context));
        }

        // Registers this instance as the callback of the XY_HEART_TIME timer, so timeOver runs
        // when the countdown ends.
        TimerUtil.getInstance().init(this.context, ApiUrl.XY_HEART_TIME, this);

        initPlatform(this.context);
    }

    public abstract void initPlatform(Context context);


    @Override
    public void login(Context context, XYResultListener listener) {
        loginListener = listener;
        // A new login lifts an earlier player's block and pending check.
        enterGame = true;
        fatigueHeartState = false;

        // loginType 2 or silentLogin 1 chooses the silent path; any other case, loginType 1
        // included, goes to loginPlatform.
        if (initParams.getLoginType() == 2 || initParams.getSilentLogin() == 1) {
            silentSignInPlatform(context, loginListener);
        } else if (initParams.getLoginType() == 1) {
            loginPlatform(loginListener);
        } else {
            loginPlatform(loginListener);
        }
    }

    public abstract void loginPlatform(XYResultListener listener);

    @Override
    public void silentSignIn(Context context, XYResultListener listener) {
        loginListener = listener;
        // Same dispatch as login, but enterGame and fatigueHeartState keep their values, so a
        // block from an earlier check stays in force.
        if (initParams.getLoginType() == 2 || initParams.getSilentLogin() == 1) {
            silentSignInPlatform(context, loginListener);
        } else if (initParams.getLoginType() == 1) {
            loginPlatform(loginListener);
        } else {
            loginPlatform(loginListener);
        }

    }

    /**
     * Empty hook that silentSignInResult calls after a successful silent login reply has been
     * handled.
     */
    public void silentSignInSuccess() {

    }


    public abstract void silentSignInPlatform(Context context, XYResultListener listener);

    public void silentSignInResult(Context context, XYResultListener xYResultListener) {
        // A failed request goes straight to the listener with the server's code and message.
        httpManager.silentSignInReauest(new OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                xYResultListener.onFail(code, msg);
            }

            @Override
            public void onSuccess(ResponseData msg) {
                if(initEvent.getIsEvent().equals("1")){
                    ReflectEvent.invokeEventRegister("xingyou");
                }
                // This MLoginListener ignores its result, so only xYResultListener learns the
                // outcome. silentSignInSuccess runs after loginData returns.
                MLoginHandle.loginData(context, msg, xYResultListener, new MLoginListener() {
                    @Override
                    public void data(String code, String msg) {
                        
                    }
                });
                silentSignInSuccess();
            }
        }, true);
    }

    /**
     * Sends the platform login data to the server. mLoginListener gets "203" on failure and "0" on
     * success, and on success it hears before MLoginHandle.loginData processes the reply.
     */
    public void loginSuccessCallback(Context context, String data, XYResultListener xYResultListener,
                                     MLoginListener mLoginListener) {
        LogUtil.w("loginSuccessCallback");

        httpManager.mLogin(data, new OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                xYResultListener.onFail(code, msg);
                mLoginListener.data("203", msg);
            }

            @Override
            public void onSuccess(ResponseData msg) {
                mLoginListener.data("0", "登录成功");
                if(initEvent.getIsEvent().equals("1")){
                    ReflectEvent.invokeEventLogin("xingyou");
                }
                MLoginHandle.loginData(context, msg, xYResultListener, mLoginListener);
            }
        });
    }

    /**
     * Handles the game server's login reply in data. The JSON is parsed twice, and each parse
     * catches its own JSONException, so a malformed or partial reply still reaches
     * MLoginHandle.loginMyData at the end.
     */
    public void loginGameSuccessCallback(Context context, String data, XYResultListener xYResultListener,
                                         MLoginListener mLoginListener) {

        if(initEvent.getIsEvent().equals("1")){
            try {
                JSONObject json = new JSONObject(data);
                JSONObject user = json.getJSONObject("uinfo");
                int loginType = user.getInt("event_type");
                // event_type 1 reports a login and 2 a registration; any other value reports
                // nothing.
                if(loginType == 1){
                    TTManager.getInstance().reportGameLogin();
                }else if(loginType == 2){
                    TTManager.getInstance().reportGameRegister();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject object = new JSONObject(data);
            // This is a local variable, so the age field is left unchanged. Any non-zero "age" is
            // passed to realNameListener.
            int loginAge = object.getInt("age");
            if(loginAge != 0){
                if(realNameListener != null){
                    realNameListener.onRealNameResult(false, true,loginAge);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MLoginHandle.loginMyData(context, data, xYResultListener);
    }

    /**
     * Stores the real-name result. When statu is true nothing else happens. When false, msg must
     * hold integer "age" and "identify", and a missing key throws before the listeners and checks
     * run. For example, {"age":16,"identify":0} with ENTER_GAME true starts fatigueHeart, while
     * age 20 destroys the timer.
     */
    public void realResultCallback(boolean statu, boolean isNeedVerify, JSONObject msg, RealNameResultListener listener) {
        LogUtil.w("实名后返回的结果");
        isStatu = statu;
        if (!isStatu) {
            LogUtil.w("要实现防沉迷");
            if (msg != null) {
                LogUtil.w("实名后的结果：" + msg.toString());
                try {
                    age = msg.getInt("age");
                    identify = msg.getInt("identify");
                    LogUtil.w("实名结果：age=" + age + " identify=" + identify);

                    if(listener != null){
                        listener.onRealNameResult(false, true,age);
                    }
                    if(realNameListener != null){
                        realNameListener.onRealNameResult(false, true,age);
                    }

                    LogUtil.w("ENTER_GAME=" + XYConstant.ENTER_GAME);
                    // With ENTER_GAME set, only identify 0 acts; any other identify value leaves
                    // the timer as it is.
                    if (XYConstant.ENTER_GAME) {
                        if (identify == 0) {
                            // 未成年
                            if (age < 18) {

                                LogUtil.w("isFirstGame=" + isFirstGame);

                                LogUtil.w("开始倒计时");
                                // Calls fatigueHeart directly, without the enterGame and
                                // fatigueHeartState checks that startGame makes.
                                fatigueHeart();
                            } else {

                                LogUtil.w("倒计时销毁");
                                TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
                            }
                        }
                    } else {
                        // Without ENTER_GAME, identify 1, 2 or 3 shows the notice whose later and
                        // confirm buttons return to login. Any other value, such as 0, takes the
                        // age split.
                        if (identify != 2 && identify != 3 && identify != 1) {
                            if (age < 18) {// 防沉迷返回未成年

                                LogUtil.w("开始倒计时");
                                fatigueHeart();
                            } else {
                                LogUtil.w("倒计时销毁");
                                TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
                            }
                        } else {
                            showDialogMsg(true,true, XYConstant.NOTICE_MSG);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no msg only listener is told, with age 0; realNameListener hears nothing.
                if(listener != null){
                    listener.onRealNameResult(false, false,0);
                }
                if (!XYConstant.ENTER_GAME) {
                    showDialogMsg(true,true, XYConstant.NOTICE_MSG);
                }
                // Resetting age to 0 makes startGame treat the player as under 18 again.
                age = 0;
            }
        }
    }

    @Override
    public void realName(Context context, RealNameResultListener listener) {
    }

    public abstract void realPlatform();

    public abstract void backtoLoginPlatform();

    @Override
    public void exit(Context context, XYResultListener listener) {
        LogUtil.w("Platform--->exit");
    }

    @Override
    public void showWebDialog(String url) {

    }

    @Override
    public void showPersonalDialog(Context context) {

    }

    @Override
    public void jumpLeisureSubject() {
    }

    /**
     * Reports the new role to TTManager when events are on, then posts it under "create". The role
     * methods below post the same map under "enter", "update" and "up_level".
     */
    @Override
    public void createRoleInfo(HashMap<String, String> info) {
        if(initEvent.getIsEvent().equals("1")){
            TTManager.getInstance().reportGameCreateGameRole(info);
        }

        httpManager.roleInfoPost("create", info);
    }

    @Override
    public void enterGameInfo(HashMap<String, String> info) {
        httpManager.roleInfoPost("enter", info);
    }

    @Override
    public void fixRoleNameInfo(HashMap<String, String> info) {
        httpManager.roleInfoPost("update", info);
    }

    @Override
    public void upgradeRoleInfo(HashMap<String, String> info) {

        if(initEvent.getIsEvent().equals("1")){
            TTManager.getInstance().reportGameUpdateLevel(info);
        }

        httpManager.roleInfoPost("up_level", info);
    }


    @Override
    public void changeAccount(Context context, XYResultListener listener) {
        // Resetting these makes the next startGame send a fresh first request, also after a block.
        loginListener = listener;
        enterGame = true;
        fatigueHeartState = false;

        // 切换账号时停止防沉迷计时
        TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
        isFirstGame = 0;

        // With isStartGame false, onPause and onResume leave the timer alone until startGame sets
        // it again.
        isStartGame = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultPlatform(requestCode, resultCode, data);
    }

    public abstract void ActivityResultPlatform(int requestCode, int resultCode, Intent data);

    /**
     * Needs a prior login call to have set loginListener. Reports code 203 to it and logs the
     * message to the server under "login".
     */
    public void onLoginFail(String msg) {
        loginListener.onFail(203, msg);
        httpManager.sdkErrorLogPost("login", msg);
    }

    /**
     * initListener is set in the constructor, so this works from initPlatform onward; the error is
     * logged under "init".
     */
    public void onInitFail(String msg) {
        initListener.onFail(203, msg);
        httpManager.sdkErrorLogPost("init", msg);

    }

    /**
     * Needs a prior pay call to have set payListener; the error is logged under "pay_order".
     */
    public void onPayFail(String msg) {
        payListener.onFail(203, msg);
        httpManager.sdkErrorLogPost("pay_order", msg);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        // Both onPause and onResume cast context to Activity.
        if(initEvent.getIsEvent().equals("1")){
            TTManager.getInstance().onPause((Activity) context);
        }

        AdapterUtil.hideBottomUIMenu((Activity) context);

        // The timer is only paused once startGame has marked a minor's session through
        // isStartGame.
        if (isStartGame) {
            TimerUtil.getInstance().stop();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        if(initEvent.getIsEvent().equals("1")){
            TTManager.getInstance().onResume((Activity) context);
        }

        AdapterUtil.hideBottomUIMenu((Activity) context);

        // Restarts the countdown that onPause stopped.
        if (isStartGame) {
            TimerUtil.getInstance().start();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * While an order is open isPay is false, and another call returns with no callback at all.
     * Each terminal path of isGamePay and isPay sets it back to true. pay also sets isFirstGame to
     * 1, so a startGame after it restarts the timer rather than sending a first check.
     */
    @Override
    public void pay(Context context, MPayInfo mPayInfo, XYResultListener listener) {
        payListener = listener;

        isFirstGame = 1;

        LogUtil.w("Platform--->pay");
        if (isPay) {
            // With no login token the player sees a toast and the listener gets nothing; isPay
            // stays true.
            if (LoginDataConfig.getLoginToken(context).equals("")) {
                ToastUtils.showToast(context, "请登录之后再发起支付");
            } else {
                isPay = false;
                // An empty access token on the order is filled from the stored login token.
                if ("".equals(mPayInfo.getAccess_token()))
                    mPayInfo.setAccess_token(LoginDataConfig.getLoginToken(context));

                // Only usesdk 100 with XY_PAY_STATE "true" runs the pay restriction check first;
                // otherwise the order is placed directly.
                if (initParams.getUsesdk() == 100 && ApiUrl.XY_PAY_STATE.equals("true")) {

                    isGamePay(context, mPayInfo, listener);
                } else {
                    isPay(context, mPayInfo, listener);
                }

            }

        }
    }

    /**
     * Asks the server whether this player may pay. identify 1, 2 or 3 without isAge shows the
     * real-name variant of the pay dialog, identify 0 shows the other variant, and both fail the
     * listener with 203. Anything else places the order through isPay, which is left false on that
     * path because isPay resets it itself.
     */
    private void isGamePay(Context context, MPayInfo mPayInfo, XYResultListener xYResultListener) {
        httpManager.payFatigueResult(mPayInfo, new OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                isPay = true;
                xYResultListener.onFail(code, msg);
            }

            @Override
            public void onSuccess(ResponseData responseData) {

                if (responseData.getCode() == 200) {

                    // A 200 reply without data, or any other code, fails the payment with 203 and
                    // frees isPay.
                    if (responseData.getData() != null) {
                        FatiguePayhandle.fatiguePayData(responseData.getData(), new FatiguePayCallback() {
                            @Override
                            public void fatiguePayResult(boolean isAge, int identify, String msg) {
                                if (!isAge && (identify == 2 || identify == 3 || identify == 1)) {
                                    isPay = true;
                                    showDialogPay(true, msg);
                                    xYResultListener.onFail(203, "支付受到限制");
                                } else if (!isAge && identify == 0) {
                                    isPay = true;
                                    showDialogPay(false, msg);
                                    xYResultListener.onFail(203, "支付受到限制");

                                } else {
                                    isPay(context, mPayInfo, xYResultListener);
                                }
                            }

                            @Override
                            public void fatiguePayFail() {
                                isPay = true;
                                xYResultListener.onFail(203, "支付数据解析异常");
                            }
                        });
                    } else {
                        isPay = true;
                        xYResultListener.onFail(203, "服务器下发异常");
                    }
                } else {
                    isPay = true;
                    xYResultListener.onFail(203, "支付请求失败");
                }
            }
        });
    }

    /**
     * Places the order, then hands it to payPlatform. isPay is reset as soon as the server
     * answers, before payPlatform runs, so a new pay call can start while the platform payment is
     * still open.
     */
    private void isPay(Context context, MPayInfo mPayInfo, XYResultListener xYResultListener) {
        httpManager.payOrderReauest(mPayInfo, ext, new OpenCallBack() {

            @Override
            public void onFail(int code, String msg) {
                isPay = true;
                LogUtil.w("my pay onFail");
                xYResultListener.onFail(code, msg);

            }

            @Override
            public void onSuccess(ResponseData msg) {
                isPay = true;

                if (msg.getCode() == 200) {
                    try {

                        // Both m_order_no and cch_data must be present; if either is missing, the
                        // JSONException path fails the listener with 203.
                        JSONObject json = new JSONObject(msg.getData());
                        String data = json.getString("m_order_no");
                        String cchInfo = json.getString("cch_data");

                        // usesdk 100 passes the order number to payPlatform; any other value
                        // passes cch_data instead.
                        if (initParams.getUsesdk() != 100) {
                            data = cchInfo;
                        }

                        LogUtil.w("my pay onSuccess=" + data);


                        // Wraps the caller's listener so that a successful platform payment can
                        // also be reported as a purchase event.
                        payPlatform(context, mPayInfo, data, new XYResultListener() {

                            @Override
                            public void onFail(int code, String msg) {
                                xYResultListener.onFail(code, msg);
                            }

                            @Override
                            public void onSuccess(Bundle mbundle) {
                                xYResultListener.onSuccess(mbundle);
                                if(initEvent.getIsEvent().equals("1")){
                                    // The amount is sent in hundredths, rounded to the nearest
                                    // cent, for example a dmoney of 6.0 gives "600" and 19.99 gives
                                    // "1999".
                                    ReflectEvent.invokeEventPurchase("gold",mPayInfo.getProductName(),mPayInfo.getProductId(),"1","xingyou","0",String.valueOf(Math.round(mPayInfo.getDmoney()*100)));
                                    TTManager.getInstance().reportGamePay("gold",mPayInfo.getProductName(),mPayInfo.getProductId(),"xingyou",String.valueOf(Math.round(mPayInfo.getDmoney()*100)));
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        xYResultListener.onFail(203, "支付异常");
                    }
                } else {
                    // A non-200 order reply shows the server message as a toast and fails with
                    // that message and code 203.
                    ToastUtils.showToast(context, msg.getMsg());
                    xYResultListener.onFail(203, msg.getMsg());
                }

            }
        });
    }

    public abstract void payPlatform(Context context, MPayInfo mPayInfo, String data, XYResultListener xYResultListener);



    @Override
    public void Advertising(Context context, String advId, String adv_type, String isLoad, XYAdResultListener xyAdResultListener) {
        LogUtil.w("Platform--->Advertising");


        // Without a login token, the player only sees a toast and the listener gets no callback.
        if (LoginDataConfig.getLoginToken(context).equals("")) {
            ToastUtils.showToast(context, "请登录之后再请求广告");
        } else {


            httpManager.AdvertisingReauest(advId, adv_type, new OpenCallBack() {

                @Override
                public void onFail(int code, String msg) {
                    LogUtil.w("my Advertising onFail");
                    xyAdResultListener.onFail(code, msg);
                }

                @Override
                public void onSuccess(ResponseData msg) {
                    if (msg.getCode() == 200) {
                        try {
                            JSONObject json = new JSONObject(msg.getData());

                            LogUtil.w("my ad onSuccess=" + json);

                            // Every callback is forwarded unchanged; only onAdShow adds event
                            // reports before forwarding.
                            adPlatform(context, adv_type, isLoad, json, new XYAdResultListener() {


                                @Override
                                public void onAdLoadFail(int adType) {
                                    xyAdResultListener.onAdLoadFail(adType);
                                }


                                @Override
                                public void onAdLoadSuccess(int adType) {
                                    xyAdResultListener.onAdLoadSuccess(adType);
                                }

                                @Override
                                public void onAdClicked(int adType) {
                                    xyAdResultListener.onAdClicked(adType);
                                }

                                @Override
                                public void onAdShow(int adType) {

                                    if(initEvent.getIsEvent().equals("1")){
                                        ReflectEvent.invokeOnWatchAppAd(context);
                                        // adType 2 additionally records a reward video view.
                                        if(adType == 2){
                                            ReflectEvent.invokeOnGameWatchRewardVideo(context);
                                        }
                                    }

                                    xyAdResultListener.onAdShow(adType);
                                }

                                @Override
                                public void onAdClose(int adType) {
                                    xyAdResultListener.onAdClose(adType);
                                }

                                @Override
                                public void onAdLeave(int adType) {
                                    xyAdResultListener.onAdLeave(adType);
                                }

                                @Override
                                public void onAdFail(int adType) {
                                    xyAdResultListener.onAdFail(adType);
                                }

                                @Override
                                public void onRewarded() {
                                    xyAdResultListener.onRewarded();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    xyAdResultListener.onFail(code, msg);
                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                            xyAdResultListener.onFail(203, "广告异常");
                        }
                    } else {
                        ToastUtils.showToast(context, msg.getMsg());
                        xyAdResultListener.onFail(203, msg.getMsg());
                    }
                }
            });
        }
    }

    public abstract void adPlatform(Context context, String adv_type, String isLoad, JSONObject msg, XYAdResultListener xyAdResultListener);

    @Override
    public void setRealNameListener(RealNameResultListener listener) {
        this.realNameListener = listener;
    }

    @Override
    public void setBackToLoginListener(XYResultListener listener) {
        backToLoginListener = listener;
    }

    @Override
    public void setSwitchAccountListener(XYResultListener listener) {
        switchAccountListener = listener;
    }

    @Override
    public void startGame() {
        if (LoginDataConfig.getLoginToken(context).equals("")) {
            ToastUtils.showToast(context, "请登录之后再进入游戏");
        } else {
            LogUtil.w("age=" + age + " isFirstGame=" + isFirstGame);

            if (enterGame && !fatigueHeartState) {

                if (ApiUrl.XY_ONLINE_STATE.equals("true")) {
                    // 是否实名情况
                    if (!isStatu) {

                        if (age < 18) {
                            // Marking the session lets onPause and onResume stop and restart the
                            // timer.
                            isStartGame = true;

                            if (isFirstGame == 0) {
                                isFirstGame = 1;
                                LogUtil.w("第一次请求防沉迷");
                                fatigueHeart();
                            } else {
                                LogUtil.w("请求防沉迷");
                                TimerUtil.getInstance().start();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Checks the player's play-time status with the server. Every path that neither blocks nor
     * notifies clears fatigueHeartState and calls startGame. If its conditions still hold,
     * startGame sends one more request when isFirstGame is still 0 and otherwise restarts the
     * timer. A failed request is therefore normally retried when timeOver fires next.
     */
    private void fatigueHeart() {
        fatigueHeartState = true;

        httpManager.fatigueReauest(new OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                fatigueHeartState = false;
                LogUtil.w("time over fatigue fail:" + code + "/" + msg);
                startGame();

            }

            @Override
            public void onSuccess(ResponseData responseData) {

                if (responseData.getCode() == 200) {
                    LogUtil.w("time over fatigue success:" + responseData.getData());

                    if (responseData.getData() != null) {
                        Fatiguehandle.fatigueMyData(responseData.getData(), new FatigueCallback() {
                            @Override
                            public void fatigueResult(boolean isAge, int identify, String noticeMsg) {
                                // Identify 1, 2 or 3 without isAge blocks play. startGame stays
                                // inert until login or changeAccount sets enterGame back to true.
                                if (!isAge && (identify == 2 || identify == 3 || identify == 1)) {
                                    // Checking enterGame first means only the first block shows a
                                    // dialog and destroys the timer.
                                    if (enterGame) {
                                        // 销毁定时器 退出游戏
                                        enterGame = false;
                                        showDialogMsg(true, true, noticeMsg);
                                        TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
                                    }
                                } else if (!isAge && identify == 0) {
                                    // A notice without a block: the timer is destroyed and
                                    // fatigueHeartState stays true, so startGame stays inert until
                                    // login or changeAccount clears it. Because isAge is passed as
                                    // true, the dialog's later button returns to login.
                                    if (enterGame) {
                                        // 提示后销毁定时器
                                        LogUtil.w("提示防沉迷信息");

                                        showDialogMsg(true, false, noticeMsg);
                                        TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
                                    }
                                } else {

                                    LogUtil.w("允许进入游戏");
                                    fatigueHeartState = false;
                                    startGame();
                                }
                            }

                            @Override
                            public void fatigueFail() {
                                LogUtil.w("服务器请求成功，数据解析失败");
                                fatigueHeartState = false;
                                startGame();
                            }
                        });

                    } else {
                        LogUtil.w("服务器请求成功，但未返回数据");
                        fatigueHeartState = false;
                        startGame();
                    }
                } else {
                    LogUtil.w("服务器请求失败，但未返回数据");
                    fatigueHeartState = false;
                    startGame();
                }
            }

        });
    }

    //记录实名认证弹窗消息

    private void showDialogMsg(boolean isAge,boolean isRealName, String noticeMsg) {

        // Posting to the main looper lets the network callbacks that call this build the dialog,
        // since Android views must be made on the main thread. isRealName picks the dialog
        // variant, and isAge decides what the later button does.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                fatigueDialog = new FatigueDialog(context,isRealName, noticeMsg, "温馨提示")
                        .setBtName("以后再说", "去实名")
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Buttons are matched by resolving their id names through ResUtil
                                // on each click. tv_dialog_ok opens real-name through
                                // realPlatform, and tv_dialog_queding always returns to login and
                                // destroys the timer.
                                if (v.getId() == ResUtil.getIdResId(context, "tv_dialog_ok")) {
                                    fatigueDialog.dismiss();
                                    LogUtil.w("点击实名认证");
                                    realPlatform();
                                } else if (v.getId() == ResUtil.getIdResId(context, "tv_dialog_no")) {
                                    fatigueDialog.dismiss();
                                    LogUtil.w("点击以后再说");
                                    if (isAge) {
                                        // 销毁定时器 退出游戏
                                        backtoLoginPlatform();
                                        TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
                                    } else {
                                        if (isFirstGame == 1) {
                                            startGame();
                                        }
                                    }

                                } else if (v.getId() == ResUtil.getIdResId(context, "tv_dialog_queding")) {
                                    LogUtil.w("点击确定");
                                    fatigueDialog.dismiss();
                                    // 销毁定时器 退出游戏
                                    backtoLoginPlatform();
                                    TimerUtil.getInstance().destroy(ApiUrl.XY_HEART_TIME);
                                }
                            }
                        });
                fatigueDialog.show();
                // Clears the window background so only the dialog's own layout shows.
                fatigueDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        });
    }

    /**
     * Shows the same dialog as showDialogMsg, but no button touches the timer or login:
     * tv_dialog_no and tv_dialog_queding only dismiss it, and tv_dialog_ok opens real-name.
     */
    private void showDialogPay(boolean isRealName, String noticeMsg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                fatigueDialog = new FatigueDialog(context,isRealName, noticeMsg, "温馨提示")
                        .setBtName("以后再说", "去实名")
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (v.getId() == ResUtil.getIdResId(context, "tv_dialog_ok")) {
                                    fatigueDialog.dismiss();
                                    LogUtil.w("点击实名认证");
                                    realPlatform();
                                } else if (v.getId() == ResUtil.getIdResId(context, "tv_dialog_no")) {
                                    fatigueDialog.dismiss();
                                    LogUtil.w("点击以后再说");


                                } else if (v.getId() == ResUtil.getIdResId(context, "tv_dialog_queding")) {
                                    LogUtil.w("点击确定");
                                    fatigueDialog.dismiss();
                                }
                            }
                        });
                fatigueDialog.show();
                fatigueDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        });
    }

    /**
     * Called by TimerUtil when the XY_HEART_TIME countdown ends. Because isFirstGame is set to 1
     * first, a check that fails or allows play makes startGame restart the countdown instead of
     * requesting again at once.
     */
    @Override
    public void timeOver() {
        // 计时结束后再次请求防沉迷状态
        isFirstGame = 1;
        fatigueHeart();

    }

}
