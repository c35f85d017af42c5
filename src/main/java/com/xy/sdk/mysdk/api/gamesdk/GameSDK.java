/*
 * Binds the built-in platform to XYBaseImpl. initPlatform registers one XYBaseCallback whose
 * notifications become calls on listeners kept here or in Platform. Most other overrides pass the
 * call to XYBaseImpl, casting the shared Platform.context to Activity, so it must hold an Activity
 * when they run. Pay and exit store the game's listener first, because the answer arrives later
 * through xyPayNotify or xyExitGame. Ads are shown as a plain AlertDialog built from the server's
 * ad JSON.
 */
package com.xy.sdk.mysdk.api.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.mysdk.api.Platform;
import com.xy.sdk.mysdk.api.callback.MLoginListener;
import com.xy.sdk.mysdk.api.callback.RealNameResultListener;
import com.xy.sdk.mysdk.api.callback.XYAdResultListener;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.model.pay.MPayInfo;
import com.xy.sdk.mysdk.utils.LogUtil;
import com.xy.sdk.track.XYEventManager;
import com.zalbetix.sdk.api.network.HttpUtils;
import com.zalbetix.sdk.api.openapi.XYBaseCallback;
import com.zalbetix.sdk.api.ui.XYBaseImpl;
import com.zalbetix.sdk.api.ui.view.XYMainWebWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The built-in platform (usesdk 100): its screens are the SDK's own, shown through XYBaseImpl.
 */
public class GameSDK extends Platform {

    /**
     * Set by payPlatform and exit, and read later by the callback registered in initPlatform.
     */
    private XYResultListener gamePayListener, exitListener;
    /**
     * The ad dialog currently open, kept so that a new ad or onBannerClose can dismiss it.
     */
    private AlertDialog adDialog;

    public GameSDK(Context context, XYResultListener listener) {
        super(context, listener);
    }

    /**
     * Only starts event tracking; the params are just logged.
     */
    public static void initApp(Application app, InitParams params) {
        LogUtil.i("GameSDK ----> initApp usesdk=" + params.getUsesdk());
        XYEventManager.getInstance().init(app);
    }

    @Override
    public void initPlatform(Context context) {
        XYBaseImpl.getInstance().init((Activity) context, new XYBaseCallback() {
            @Override
            public void xyLoginNotify(int flag, JSONObject obj) {
                // Flag 0 is success: the login JSON goes as text to loginGameSuccessCallback with
                // the game's loginListener, the verify result is only logged, and XYBaseImpl is
                // then told of the login.
                if (flag == 0) {
                    loginGameSuccessCallback(GameSDK.context, obj.toString(), loginListener, new MLoginListener() {
                        @Override
                        public void data(String code, String msg) {
                            LogUtil.w("GameSDK--->login " + code + " " + msg);
                        }
                    });
                    XYBaseImpl.getInstance().loginSuccessNotify(obj);
                } else {
                    // Any other flag reports the reply's "msg", or a fixed login-failed text when
                    // it is absent.
                    onLoginFail(obj.optString("msg", "登录失败"));
                }
            }

            @Override
            public void xyPayNotify(int code, String msg) {
                // Only code 200 counts as paid, with msg passed in the bundle under "msg"; other
                // codes reach onFail unchanged.
                if (code == 200) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", msg);
                    gamePayListener.onSuccess(bundle);
                } else {
                    gamePayListener.onFail(code, msg);
                }
            }

            @Override
            public void xyRealNameNotify(boolean statu, JSONObject obj) {
                realResultCallback(statu, true, obj, null);
            }

            // Both switch-account notifications lead to the same handling.
            @Override
            public void xySwitchAccountNotify(int flag) {
                switchAccountNotify();
            }

            @Override
            public void xySwitchAccountNotify() {
                switchAccountNotify();
            }

            @Override
            public void xyExitGame(int flag) {
                if (exitListener == null) return;
                // Flag 0 confirms exit. Any other flag reaches onFail with that flag and a fixed
                // continue-playing text. Nothing happens when exit was never called.
                if (flag == 0) {
                    exitListener.onSuccess(new Bundle());
                } else {
                    exitListener.onFail(flag, "继续游戏");
                }
            }
        });
    }

    /**
     * The stored token is cleared before the game is told, so later checks such as onFloatBallTrue
     * see a logged-out state.
     */
    private void switchAccountNotify() {
        LoginDataConfig.setLoginToken(context, "");
        if (switchAccountListener != null) {
            switchAccountListener.onSuccess(new Bundle());
        }
    }

    /** Keeps the game's real-name listener; initPlatformSDK hands a listener set earlier on here. */
    @Override
    public void realName(Context context, RealNameResultListener listener) {
        setRealNameListener(listener);
    }

    @Override
    public void loginPlatform(XYResultListener listener) {
        // The listener argument is not used here. The outcome arrives through xyLoginNotify, which
        // reports to the loginListener field.
        XYBaseImpl.getInstance().login((Activity) context);
    }

    @Override
    public void silentSignInPlatform(Context context, XYResultListener listener) {
        silentSignInResult(context, listener);
    }

    @Override
    public void realPlatform() {
        XYBaseImpl.getInstance().showRealName((Activity) context);
    }

    @Override
    public void backtoLoginPlatform() {
        // Same order as switchAccountNotify: clear the token, hide the float view, then tell the
        // game.
        LoginDataConfig.setLoginToken(context, "");
        XYBaseImpl.getInstance().hideFloatView();
        if (backToLoginListener != null) {
            backToLoginListener.onSuccess(new Bundle());
        }
    }

    @Override
    public void ActivityResultPlatform(int requestCode, int resultCode, Intent data) {
        XYBaseImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void payPlatform(Context context, MPayInfo mPayInfo, String data, XYResultListener xYResultListener) {
        // Stored before XYBaseImpl.pay, so a notification arriving at any point afterwards finds
        // it.
        gamePayListener = xYResultListener;
        try {
            // data is the order number from the server, sent as m_order_no. A JSONException while
            // building this object is reported as code 203, and no pay screen opens.
            JSONObject order = new JSONObject();
            order.put("m_order_no", data);
            order.put("token", mPayInfo.getAccess_token());
            order.put("product_name", mPayInfo.getProductName());
            order.put("money", mPayInfo.getDmoney());
            XYBaseImpl.getInstance().pay((Activity) context, order);
        } catch (JSONException e) {
            xYResultListener.onFail(203, "支付异常");
        }
    }

    @Override
    public void exit(Context context, XYResultListener listener) {
        // The listener is stored before the exit screen opens, so xyExitGame can answer.
        super.exit(context, listener);
        exitListener = listener;
        XYBaseImpl.getInstance().exitGame((Activity) context);
    }

    @Override
    public void changeAccount(Context context, XYResultListener listener) {
        super.changeAccount(context, listener);
        // The result comes back through xySwitchAccountNotify, not through the listener passed
        // here.
        XYBaseImpl.getInstance().switchAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Platform's own handling runs first, then XYBaseImpl gets the same Activity; onPause and
        // onDestroy keep this order.
        XYBaseImpl.getInstance().onResume((Activity) context);
    }

    @Override
    public void onPause() {
        super.onPause();
        XYBaseImpl.getInstance().onPause((Activity) context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XYBaseImpl.getInstance().onDestroy((Activity) context);
    }

    @Override
    public void showWebDialog(String url) {
        // Held in a final local so the anonymous callbacks below can use it.
        final XYBaseImpl base = XYBaseImpl.getInstance();
        new XYMainWebWindow((Activity) context, new XYMainWebWindow.onWebControl() {
            @Override
            public void showSwitchAccount() {
                base.backswitchAccount();
            }

            @Override
            public void onFloatBallTrue() {
                // The float ball comes back only while a login token is stored.
                if (!LoginDataConfig.getLoginToken(context).isEmpty()) {
                    base.showFloatView();
                }
            }

            @Override
            public boolean openUrl(String url, boolean isRefresh) {
                // Opening links is left to XYBaseImpl, and its boolean answer goes back to the web
                // window.
                return base.openAppUrl((Activity) context, url);
            }
        }).show(url);
    }

    @Override
    public void showPersonalDialog(Context context) {
        try {
            JSONObject obj = new JSONObject();
            // The current token is joined onto XY_BALL_CENTER by HttpUtils.jointURL, and the
            // result is opened in showWebDialog.
            obj.put("token", LoginDataConfig.getLoginToken(context));
            showWebDialog(HttpUtils.jointURL(ApiUrl.XY_BALL_CENTER, obj));
        } catch (JSONException e) {
            LogUtil.w("GameSDK--->showPersonalDialog " + e.getMessage());
        }
    }

    /**
     * Reports the ad as loaded; unless isLoad is "1" (preload only) it is shown at once, and
     * closing it (its button or onBannerClose) reports the close, for type 2 after the reward.
     */
    @Override
    public void adPlatform(Context context, String adv_type, String isLoad, JSONObject msg,
                           final XYAdResultListener listener) {
        // The reported type comes from the server JSON, not the adv_type argument. So only msg
        // decides whether a close also rewards.
        final int type = msg.optInt("adv_type");
        String title = msg.optString("title");
        // A missing or empty title counts as a load failure, and nothing is shown.
        if (title.isEmpty()) {
            listener.onAdLoadFail(type);
            return;
        }
        listener.onAdLoadSuccess(type);
        // isLoad "1" reports only the load; the ad is never shown in this call.
        if ("1".equals(isLoad)) {
            return;
        }
        // Any earlier ad dialog is dismissed first, which fires its own close callbacks, so only
        // one ad is tracked.
        onBannerClose();
        adDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg.optString("content"))
                .setPositiveButton("关闭", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // For example, a type-2 ad closed by its button gives onRewarded, then
                        // onAdClose(2); other types give only onAdClose.
                        if (type == 2) {
                            listener.onRewarded();
                        }
                        listener.onAdClose(type);
                    }
                })
                .show();
        // Reported after show() returns, so onAdShow follows onAdLoadSuccess.
        listener.onAdShow(type);
    }

    @Override
    public void onBannerClose() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        // The field is cleared even when the dialog was already closed, so a later call does
        // nothing.
        adDialog = null;
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        invokeattachBaseContext(application, base);
    }

    @Override
    public void setContext(Context context) {
        // Stored statically in Platform, so every later platform call uses this context; only an
        // Activity also becomes XYBaseImpl's.
        Platform.context = context;
        if (context instanceof Activity) {
            XYBaseImpl.mActivity = (Activity) context;
        }
    }
}
