/*
 * Abstract base that the game calls for init, login, pay, exit and lifecycle events, delegating
 * most work to a platform implementation held in the static sdkapi. initSDK stores the context and
 * app key, loads init params and runs the privacy and permission checks; handleInitFlow is called
 * directly only when permissions are already held, and on a successful MSDKInitManager init it
 * runs initPlatformSDK, which picks GameSDK or the subclass's getPlatform result. Listeners
 * registered before sdkapi exists are kept in fields and re-applied when it is created.
 * User-facing calls are filtered by isQuickClick and posted to the main thread.
 */
package com.xy.sdk.mysdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.http.api.client.OpenCallBack;
import com.xy.sdk.mysdk.api.callback.RealNameResultListener;
import com.xy.sdk.mysdk.api.callback.XYAdResultListener;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.api.gamesdk.GameSDK;
import com.xy.sdk.mysdk.model.SDKConstant;
import com.xy.sdk.mysdk.model.init.InitEvent;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.init.SDKDataConfig;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.model.pay.MPayInfo;
import com.xy.sdk.mysdk.module.init.GetGameConfig;
import com.xy.sdk.mysdk.module.init.MSDKInitManager;
import com.xy.sdk.mysdk.module.xypermissions.PermissionsManager;
import com.xy.sdk.mysdk.privacy.PrivatyUtil;
import com.xy.sdk.mysdk.utils.LogUtil;
import com.xy.sdk.mysdk.utils.ReflectEvent;
import com.xy.sdk.mysdk.utils.app.AppUtils;
import com.xy.sdk.mysdk.utils.app.DeviceUtils;
import com.xy.sdk.track.XYEventManager;

import java.util.HashMap;

public abstract class BaseXYGameApi implements XYGameSDKInterface {

    /**
     * Set by initSDK from getMultiConfig; initPlatformSDK reads getUsesdk from it, and exit falls
     * back to the default dialog when it is null.
     */
    public InitParams initParams;
    public Context context;
    /**
     * Told the outcome of handleInitFlow, and also passed to initPlatformSDK when login or
     * silentSignIn have to create sdkapi themselves.
     */
    public XYResultListener baseInitListener;
    /**
     * These three listeners may be set before sdkapi exists; initPlatformSDK re-applies whichever
     * are non-null to each newly created sdkapi.
     */
    public XYResultListener switchAccountListener;
    public XYResultListener backToLoginListener;
    public RealNameResultListener realResultListener;

    private HttpManager httpManager;
    private PermissionsManager permissionsManager;
    private String appkey;
    private static boolean initSuccess;
    /**
     * Retry counter for deviceInit, read and increased only in its failure callback.
     */
    public int devInitTime = 1;
    public int InitTime = 1;

    private long clickTime; //按钮连续点击防止误触
    private GetGameConfig gameConfig = null;

    /**
     * Static, so it is shared by every instance; null until initPlatformSDK runs, and most
     * forwarding methods do nothing while it is null.
     */
    public static XYGameSDKInterface sdkapi;//第三方SDK


    /**
     * 调用设备初始化接口
     */

    public void deviceInit(final InitParams params, final XYResultListener listener) {
        // Built lazily from the current context, so initSDK or setContext must have set context
        // before the first call.
        if (httpManager == null) {
            httpManager = new HttpManager(context);
        }

        // A non-200 reply or a failure triggers another request while devInitTime <= 3. Starting
        // at 1, that allows at most three retries after the first request, and the counter is
        // never reset. The listener is told once: on the 200 reply, or when the retries run out.
        httpManager.deviceInitReauest(params, new OpenCallBack() {
            @Override
            public void onSuccess(ResponseData t) {
                // A non-200 reply goes through onFail, so it uses up the same retry budget as a
                // transport failure.
                if (t.getCode() != 200) {
                    onFail(t.getCode(), t.getMsg());
                } else {
                    listener.onSuccess(new Bundle());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (devInitTime <= 3) {
                    deviceInit(params, listener);
                    devInitTime++;
                } else {
                    listener.onFail(code, msg);
                }
            }
        });
    }


    public void initApp(Application application) {
        LogUtil.i("BaseXYGameApi---->initApp");
        Platform.initApp(application);

    }

    /**
     * 初始化多SDK
     *
     * @param context
     * @return
     */
    public abstract XYGameSDKInterface getPlatform(Context context, XYResultListener listener);

    @Override
    public void attachBaseContext(Application application, Context base) {
        Platform.invokeattachBaseContext(application, base);
    }

    /**
     * Synchronized on this so concurrent callers (handleInitFlow and an on-demand login) cannot
     * interleave assigning sdkapi and re-applying listeners. A usesdk of 100 hands the listener
     * straight to GameSDK; any other value wraps it for getPlatform.
     */
    public void initPlatformSDK(final XYResultListener listener) {
        synchronized (this) {
            if (initParams.getUsesdk() == 100) {
                sdkapi = new GameSDK(context, listener);
            } else {
                sdkapi = getPlatform(context, new XYResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // The platform's bundle is dropped and a fresh empty Bundle is passed on.
                        listener.onSuccess(new Bundle());
                    }

                    @Override
                    public void onFail(int i, String s) {
                        listener.onFail(i, s);
                    }
                });
            }
            LogUtil.i("initPlatformSDK---->" + sdkapi);
            //检查是否有切换监听
            if (switchAccountListener != null) {
                sdkapi.setSwitchAccountListener(switchAccountListener);
            }
            //检查是否有退出监听
            if (backToLoginListener != null) {
                sdkapi.setBackToLoginListener(backToLoginListener);
            }
            if (realResultListener != null) {
                // Not just the listener is passed: realName itself is invoked again on each newly
                // created sdkapi.
                sdkapi.realName(context, realResultListener);
            }
        }
    }

    /**
     * Returns true when at most 500 ms have passed since the previous call. clickTime is updated
     * either way, so taps every 400 ms keep being rejected; on the first call clickTime is 0 and
     * the call passes. The timestamp is shared by login, silentSignIn, changeAccount, pay and
     * Advertising, so a pay within 500 ms of a login is dropped.
     */
    private boolean isQuickClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - clickTime > 500) {
            clickTime = currentTime;
            return false;
        } else {
            clickTime = currentTime;
            return true;
        }
    }

    @Override
    public void startGame() {
        if (sdkapi != null) {
            // Resets the static Platform.isFirstGame to 0 before forwarding, only when sdkapi
            // exists.
            Platform.isFirstGame = 0;
            sdkapi.startGame();
        }

    }

    @Override
    public void upgradeRoleInfo(final HashMap<String, String> roleInfo) {
        if (sdkapi != null) {
            sdkapi.upgradeRoleInfo(roleInfo);
        }
    }

    @Override
    public void fixRoleNameInfo(final HashMap<String, String> roleInfo) {
        if (sdkapi != null) {
            sdkapi.fixRoleNameInfo(roleInfo);
        }
    }

    /**
     * 进入游戏信息采集
     *
     * @param roleInfo role 信息
     */
    @Override
    public void enterGameInfo(final HashMap<String, String> roleInfo) {
        // The enter-game event is recorded even when sdkapi is still null.
        XYEventManager.getInstance().setEvent(SDKConstant.EVENT_ENTER_GAME);
        if (sdkapi != null) {
            sdkapi.enterGameInfo(roleInfo);
        }
    }

    /**
     * 创建角色信息采集
     *
     * @param roleInfo role 信息
     */
    @Override
    public void createRoleInfo(final HashMap<String, String> roleInfo) {
        if (sdkapi != null) {
            sdkapi.createRoleInfo(roleInfo);
        }
    }

    public void handleInitFlow() {
        // Fetched before the network check, so getGameConfig returns a value even when the offline
        // dialog is shown instead of initializing.
        gameConfig = MSDKInitManager.getInstance().getGameConfig(context, baseInitListener);
        if (AppUtils.isNetworkAvailable(context)) {  //无网络设置网络
            // On success, initPlatformSDK runs before baseInitListener.onSuccess, so sdkapi is
            // already set when the game hears that init finished.
            MSDKInitManager.getInstance().init(context, appkey, initParams, new XYResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    LogUtil.w("初始化完成");
                    initSuccess = true;
                    initPlatformSDK(baseInitListener);
                    baseInitListener.onSuccess(bundle);
                }

                @Override
                public void onFail(int i, String s) {
                    initSuccess = false;
                    baseInitListener.onFail(i, s);
                }
            });

        } else {
            // Offline: shows the network dialog, whose buttons both finish the activity, instead
            // of initializing.
            openSetting(context, baseInitListener);
        }
    }

    /**
     * 初始化
     *
     * @param context
     * @param appkey
     * @param baseInitListener
     */
    public void initSDK(final Context context, String appkey, final XYResultListener baseInitListener) {
        // context is cast to Activity when the PermissionsManager is built, so it must be an
        // Activity or a ClassCastException follows.
        this.context = context;
        // Fetches the external IP on a background thread and stores it via SDKDataConfig; the rest
        // of initSDK does not wait for it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = DeviceUtils.GetNetIp();
                LogUtil.d("外网ip: " + ip);
                SDKDataConfig.putOutIp(BaseXYGameApi.this.context, ip);
            }
        });
        thread.start();
        this.baseInitListener = baseInitListener;
        this.appkey = appkey;
        // Loaded synchronously from the app key before any permission check, because the privacy
        // branch and PermissionsManager both read it.
        initParams = MSDKInitManager.getInstance().getMultiConfig(context, appkey);
        permissionsManager = new PermissionsManager(this, (Activity) context, initParams);
            /* isAuthorized:是否授权 */
        boolean isAuthorized = permissionsManager.hasPermissions();

        if (!isAuthorized) {
            // With isPrivacy == 1 the privacy dialog comes first, and permissions are requested
            // only if the user grants it: requestFirst when SDKDataConfig.getFirst is false,
            // requestPermission otherwise. If the user refuses, nothing further runs here.
            if (initParams.getIsPrivacy() == 1) {
                PrivatyUtil.privacyDialog(this.context, initParams, new PrivatyUtil.privacyDialogCallBack() {
                    @Override
                    public void requirePermission(boolean isGranted) {
                        if (isGranted) {
                            boolean isFirst = SDKDataConfig.getFirst(context);
                            if (!isFirst) {
                                permissionsManager.requestFirst();
                            } else {
                                permissionsManager.requestPermission();
                            }
                        }
                    }
                });

            } else {
                permissionsManager.requestPermission();
            }
        } else {
            //检查网络并加载初始化
            handleInitFlow();
        }
    }

    public GetGameConfig getGameConfig() {
        return gameConfig;
    }

    //展示退出确认弹窗
    private void showExitDialog(final XYResultListener listener) {
        // Posted to the main looper because the dialog must be built on the UI thread while
        // callers may be on any thread. Cancel only closes the dialog, so the listener hears
        // nothing when the user stays in the game.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage("您确定退出游戏吗？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The stored login token is cleared to an empty string before the
                                // listener is told of the exit.
                                LoginDataConfig.setLoginToken(context, "");
                                listener.onSuccess(new Bundle());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    /**
     * 切换账号
     *
     * @param context
     * @param listener 回调监听
     */
    @Override
    public void changeAccount(final Context context, final XYResultListener listener) {

        // A rejected quick click, or a null sdkapi, ends the call without notifying the listener;
        // account switching records the same login-enter event as login.
        if (!isQuickClick()) {
            XYEventManager.getInstance().setEvent(SDKConstant.EVENT_LOGIN_ENTER);
            if (sdkapi != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkapi.changeAccount(context, new XYResultListener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                listener.onSuccess(bundle);
                                LogUtil.w("<----切换账号登陆完成==={ " + bundle.toString() + "}");
                            }

                            @Override
                            public void onFail(int i, String s) {
                                listener.onFail(i, s);
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public void exit(final Context context, final XYResultListener listener) {
        // Only when sdkapi exists, initParams is set and getUsePlatformExit() == 1 is the exit
        // handed to the platform; every other case shows the built-in confirm dialog.
        XYEventManager.getInstance().setEvent(SDKConstant.EVENT_EXIT_ENTER);
        if (sdkapi == null) {
            showExitDialog(listener);
        } else {
            if (initParams == null) {
                showExitDialog(listener);
                return;
            }
            if (initParams.getUsePlatformExit() == 1) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkapi.exit(context, new XYResultListener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                // A platform-confirmed exit clears the login token the same way
                                // the built-in dialog does.
                                LoginDataConfig.setLoginToken(context, "");
                                listener.onSuccess(bundle);
                            }

                            @Override
                            public void onFail(int i, String s) {
                                // The platform's failure callback is treated as the user choosing
                                // to keep playing.
                                LogUtil.w("BaseXYGameApi--->继续游戏");
                                listener.onFail(i, s);
                            }
                        });
                    }
                });
            } else {
                showExitDialog(listener);
            }

        }

    }

    @Override
    public void realName(Context context, RealNameResultListener listener) {
        // Kept even while sdkapi is null, so initPlatformSDK can call realName with it once sdkapi
        // is created.
        realResultListener = listener;
        if (sdkapi != null) sdkapi.realName(context, listener);
    }

    @Override
    public void showPersonalDialog(Context context) {
        if (sdkapi != null) {
            sdkapi.showPersonalDialog(context);
        }
    }

    @Override
    public void showWebDialog(String url) {
        if (sdkapi != null) {
            sdkapi.showWebDialog(url);
        }
    }

    /**
     * 激活登录
     *
     * @param context
     * @param listener 回调监听
     */
    @Override
    public void login(final Context context, final XYResultListener listener) {
        LogUtil.w("BaseXYGameAPI--->sdkapi=" + sdkapi);

        // Creates the platform SDK on demand before the quick-click check, which needs initParams,
        // so initSDK must already have run.
        if (sdkapi == null) {
            initPlatformSDK(baseInitListener);
        }

        if (!isQuickClick()) {
            XYEventManager.getInstance().setEvent(SDKConstant.EVENT_LOGIN_ENTER);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // sdkapi is read inside the posted runnable, at run time rather than at the
                    // moment login was called.
                    sdkapi.login(context, new XYResultListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            listener.onSuccess(bundle);
                        }

                        @Override
                        public void onFail(int i, String s) {
                            listener.onFail(i, s);
                        }
                    });
                }
            });
        }
    }


    /**
     * 免登陆
     *
     * @param context
     * @param listener 回调监听
     */
    @Override
    public void silentSignIn(final Context context, final XYResultListener listener) {
        LogUtil.w("BaseXYGameAPI--->sdkapi=" + sdkapi);

        // Same on-demand creation and quick-click gating as login, forwarding to silentSignIn
        // instead.
        if (sdkapi == null) {
            initPlatformSDK(baseInitListener);
        }

        if (!isQuickClick()) {
            XYEventManager.getInstance().setEvent(SDKConstant.EVENT_LOGIN_ENTER);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    sdkapi.silentSignIn(context, new XYResultListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            listener.onSuccess(bundle);
                        }

                        @Override
                        public void onFail(int i, String s) {
                            listener.onFail(i, s);
                        }
                    });
                }
            });
        }
    }

    /**
     * 第三方SDK更具收集数据处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkapi != null) sdkapi.onActivityResult(requestCode, resultCode, data);

        // permissionsManager is assigned only in initSDK, so this and onRequestPermissionsResult
        // require initSDK to have run first.
        permissionsManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        if (sdkapi != null) sdkapi.onDestroy();
    }

    /***
     *第三方SDK
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (sdkapi != null) sdkapi.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        if (sdkapi != null) sdkapi.onPause();
    }

    /**
     * 权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sdkapi != null) sdkapi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result reaches the platform SDK first, then the local PermissionsManager.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 游戏重启
     */
    @Override
    public void onRestart() {
        if (sdkapi != null) sdkapi.onRestart();
    }

    @Override
    public void onResume() {
        if (sdkapi != null) sdkapi.onResume();
    }

    @Override
    public void onStart() {
        if (sdkapi != null) sdkapi.onStart();
    }

    /**
     * 游戏停止
     */
    @Override
    public void onStop() {
        if (sdkapi != null) sdkapi.onStop();
    }

    /**
     * When the event config has isEvent "1", initializes event reporting through ReflectEvent with
     * the stored device ids and sends one register and one purchase with fixed sample values.
     */
    public void test() {
        InitEvent event = MSDKInitManager.getInstance().getEventConfig(context);
        if (event.getIsEvent().equals("1")) {
            ReflectEvent.invokeEventInit(context, event, SDKDataConfig.getDeviceID(context), SDKDataConfig.getMDID(context));
            ReflectEvent.invokeEventRegister("xingyou");
            ReflectEvent.invokeEventPurchase("gold", "gold", "1001", "1", "xingyou", "0", "1.0");
        }

    }

    @Override
    public void pay(final Context context, final MPayInfo mPayInfo, final XYResultListener listener) {
        LogUtil.w("BaseXYGameApi--->pay");
        // A rejected quick click or a null sdkapi ends the call without notifying the listener;
        // only the null case is logged.
        if (!isQuickClick()) {
            XYEventManager.getInstance().setEvent(SDKConstant.EVENT_PAY_ENTER);
            if (sdkapi == null) {
                LogUtil.w("BaseXYGameApi--->初始化未完成");
            } else {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkapi.pay(context, mPayInfo, listener);
                    }
                });
            }
        }
    }

    @Override
    public void Advertising(final Context context, String site_id, String adv_type,String isLoad, final XYAdResultListener listener) {
        LogUtil.w("BaseXYGameApi--->Advertising");
        // Same gating and main-thread posting as pay, and it records the same pay-enter event.
        if (!isQuickClick()) {
            XYEventManager.getInstance().setEvent(SDKConstant.EVENT_PAY_ENTER);
            if (sdkapi == null) {
                LogUtil.w("BaseXYGameApi--->初始化未完成");
            } else {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkapi.Advertising(context, site_id, adv_type, isLoad, listener);
                    }
                });
            }
        }
    }

    @Override
    public void jumpLeisureSubject() {
        if (sdkapi != null)
            sdkapi.jumpLeisureSubject();
    }

    @Override
    public void onBannerClose() {
        if (sdkapi != null)
            sdkapi.onBannerClose();
    }

    /**
     * A new main-looper Handler per call; the runnable always runs later, even when called from
     * the main thread.
     */
    public void runOnUIThread(Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void setContext(Context context) {
        // Replaces the context used by later dialogs and HTTP setup, and passes it on to sdkapi
        // when present.
        this.context = context;
        if (sdkapi != null) {
            sdkapi.setContext(context);
        }
    }

    /**
     * 设置切换账号监听
     *
     * @param listener
     */
    @Override
    public void setSwitchAccountListener(final XYResultListener listener) {
        // Stored so a later initPlatformSDK can apply it; forwarded at once when sdkapi already
        // exists.
        this.switchAccountListener = listener;
        if (sdkapi != null) {
            sdkapi.setSwitchAccountListener(listener);
        }
    }

    /**
     * 设置游戏退出
     *
     * @param listener
     */
    @Override
    public void setBackToLoginListener(final XYResultListener listener) {
        LogUtil.i("BaseXYGameApi---->setBackToLoginListener");
        this.backToLoginListener = listener;
        if (sdkapi != null) {
            sdkapi.setBackToLoginListener(listener);
        }
    }

    @Override
    public void setRealNameListener(RealNameResultListener listener) {
        this.realResultListener = listener;
        if (sdkapi != null)
            sdkapi.setRealNameListener(listener);
    }

    /**
     * 前往手机网络设置页面
     */
    public static void openSetting(final Context context, final XYResultListener listener) {
        // context must be an Activity: both buttons cast it and call finish().
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("开启网络服务");
        builder.setMessage("网络链接存在异常，请检查网络连接！");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                // GINGERBREAD_MR1 is API level 10; above it the general settings screen opens,
                // otherwise the wireless settings screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    context.startActivity(new Intent(
                            Settings.ACTION_WIRELESS_SETTINGS));
                }
                ((Activity) context).finish();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

}
