/*
 * Acts as a process-wide singleton that sends a host game's login, account switching, real-name
 * verification, phone binding, payment and exit requests to SDK screens, and reports the results
 * back through the callback given to init. Each screen is started for a result with a request code
 * that also picks the screen, and onActivityResult matches the returned request and result codes
 * before passing the parsed extras to the callback. After a login, loginSuccessNotify reads the
 * user info and the ApiUrl switches to decide which verification or binding screen to open, and it
 * also shows the floating ball and a welcome banner. init must run before any method that uses
 * mActivity or mBaseCallback, and showLogin blocks a second login screen until a login result or
 * onResume clears it.
 */
package com.zalbetix.sdk.api.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetix.sdk.api.network.HttpUtils;
import com.zalbetix.sdk.api.openapi.XYBaseCallback;
import com.zalbetix.sdk.api.ui.floatview.FloatBallCfg;
import com.zalbetix.sdk.api.ui.floatview.FloatBallManager;
import com.zalbetix.sdk.api.ui.floatview.FloatMenuCfg;
import com.zalbetix.sdk.api.ui.view.MsgDialog;
import com.zalbetix.sdk.api.ui.view.MsgDialogModel;
import com.zalbetix.sdk.api.ui.view.XYMainWebWindow;
import com.zalbetix.sdk.api.utils.DeviceUtils;
import com.zalbetix.sdk.api.utils.JJUtils;
import com.zalbetix.sdk.api.utils.MenuUtil;
import com.zalbetix.sdk.ui.XYPayActivity;
import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XYBaseImpl {


    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile XYBaseImpl instance;
    /**
     * Static and set only by init, so every method that takes no activity uses this one, including
     * switchAccount, showRealNameView, showBindPhone and the floating ball.
     */
    public static Activity mActivity;
    /**
     * A non-null value means the ball is on screen: showFloatView returns early while it is set,
     * and hideFloatView clears it so the next login can build a new ball.
     */
    private FloatBallManager mFloatballManager;
    /**
     * Most notify paths check this for null, but loginSuccessNotify calls xyRealNameNotify on it
     * directly, so init must run before a login completes.
     */
    private XYBaseCallback mBaseCallback;
    /**
     * 1：登录成功后显示悬浮球和登录提示；0：不显示
     */
    private int isFixed = 1;
    /**
     * Set by login, alignLogin, quickAccount and showUpdateView, and cleared by any login result
     * or by onResume, so repeated login calls are ignored while a screen is pending.
     */
    private boolean showLogin;
    /**
     * Replaced on every ball click; the openUrl callback dismisses whichever window this currently
     * points to.
     */
    public XYMainWebWindow mXYWebWindow;

    /**
     * Built on the first showSwitchAccountView call and reused by later calls.
     */
    public Dialog myDialog;


    private XYBaseImpl() {

    }

    public static XYBaseImpl getInstance() {
        if (instance == null) {
            synchronized (XYBaseImpl.class) {
                if (instance == null) {
                    instance = new XYBaseImpl();
                }
            }
        }
        return instance;
    }

    //初始化
    public void init(Activity activity, XYBaseCallback callback) {
        // Must run before login, because the switch, real-name and binding screens are started
        // from this stored activity.
        mActivity = activity;
        mBaseCallback = callback;
    }

    /**
     * The host must forward its own onActivityResult here, because SDK screens are started from
     * the host activity. Request codes: 31, 42 and 43 are the login variants, 30 is switch, 32 and
     * 33 are payment, 34 is exit and 35 is real-name. Any other code pair, or null data, is
     * dropped without a callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("返回游戏*****requestCode=" + requestCode + "resultCode=" + resultCode + "data=" + data);
        // Login flag 1 is sent when "uid" is missing or JSON null, for example {"uid":null};
        // otherwise the flag is 0.
        if (requestCode == 31 && resultCode == 31 && null != data) {
            showLogin = false;
            try {
                JSONObject json = new JSONObject(data.getStringExtra("ACTIVITY_SEND_DATA"));
                if (json.isNull("uid")) {
                    loginNotify(1, json);
                } else {
                    loginNotify(0, json);
                }
            } catch (JSONException e) {
                // A malformed payload is rethrown unchecked, so it surfaces in the host's
                // onActivityResult instead of reaching the callback.
                throw new RuntimeException(e.getMessage());
            }
        } else if (requestCode == 42 && resultCode == 31 && null != data) {
            showLogin = false;
            try {
                JSONObject json = new JSONObject(data.getStringExtra("ACTIVITY_SEND_DATA"));
                if (json.isNull("uid")) {
                    loginNotify(1, json);
                } else {
                    loginNotify(0, json);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e.getMessage());
            }
        } else if (requestCode == 43 && resultCode == 31 && null != data) {
            showLogin = false;
            try {
                JSONObject json = new JSONObject(data.getStringExtra("ACTIVITY_SEND_DATA"));
                if (json.isNull("uid")) {
                    loginNotify(1, json);
                } else {
                    loginNotify(0, json);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e.getMessage());
            }
        } else if (requestCode == 32 && resultCode == 32 && null != data) {
            // A missing ACTIVITY_SEND_CODE extra becomes 203.
            payNotify(data.getIntExtra("ACTIVITY_SEND_CODE", 203), data.getStringExtra("ACTIVITY_SEND_DATA"));
        } else if (requestCode == 30 && resultCode == 30 && null != data &&
                data.getIntExtra("ACTIVITY_SEND_DATA", 0) == 30) {
            // Runs only when the returned int extra also equals 30; switchAccount then reopens the
            // login screen.
            switchAccount();
        } else if (requestCode == 34 && resultCode == 34 && null != data) {
            // A missing exit flag is reported as 1.
            exitNotify(data.getIntExtra("ACTIVITY_SEND_DATA", 1));
        } else if (requestCode == 35 && resultCode == 35 && null != data) {
            if (mBaseCallback != null) {
                try {
                    // A null payload is passed on as a null JSON object; if parsing fails, the
                    // error is only printed and the callback is skipped.
                    if (data.getStringExtra("ACTIVITY_SEND_DATA") != null) {
                        mBaseCallback.xyRealNameNotify(data.getBooleanExtra("ACTIVITY_SEND_CODE", false),
                                new JSONObject(data.getStringExtra("ACTIVITY_SEND_DATA")));
                    } else {
                        mBaseCallback.xyRealNameNotify(data.getBooleanExtra("ACTIVITY_SEND_CODE", false),
                                null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 33 && resultCode == 33 && null != data) {
            LogUtil.w("XYBaseImpl--->onActivityResult");
            // Results from pay() come back under code 33, and their text is read from
            // ACTIVITY_SEND_MSG instead of ACTIVITY_SEND_DATA.
            payNotify(data.getIntExtra("ACTIVITY_SEND_CODE", 203), data.getStringExtra("ACTIVITY_SEND_MSG"));
        }
    }

    /**
     * @param activity
     * @title login
     * @description 登录界面
     */
    public void login(Activity activity) {
        if (showLogin) return;
        showLogin = true;
        // isFixed 1 makes loginSuccessNotify show the ball and the welcome banner; alignLogin sets
        // it to 0 to suppress both.
        isFixed = 1;
        LogUtil.d("调用登录界面");
        showXYYXActivity(activity, 31, null);
    }


    public void realName(Activity activity) {

    }

    public void alignLogin(Activity activity) {
        if (showLogin) return;
        showLogin = true;
        isFixed = 0;
        showXYYXActivity(activity, 42, null);
    }


    public void quickAccount(Activity activity) {
        if (showLogin) return;
        showLogin = true;
        isFixed = 1;
        showXYYXActivity(activity, 43, null);
    }

    public void showRealName(Activity activity) {
        // The activity argument is ignored; the screen opens from mActivity on tab "0".
        showRealNameView("0");
    }

    public void switchAccount() {
        // Resets to 1 so the next login shows the ball again; showLogin is not set here.
        isFixed = 1;
        // Hides the ball so loginSuccessNotify can build a new one for the next account.
        hideFloatView();
        LogUtil.d("*********调用了切换账号***********");
        if (mBaseCallback != null) {
            mBaseCallback.xySwitchAccountNotify(0);
        }
        // Reopens login with code 31, so the new account's result arrives through the first branch
        // of onActivityResult.
        showXYYXActivity(mActivity, 31, null);
    }

    public void backswitchAccount() {
        // Unlike switchAccount, this only hides the ball and calls the no-argument notify; it
        // opens no login screen.
        hideFloatView();
        LogUtil.d("*********SDK主动调用了切换账号***********");
        if (mBaseCallback != null) {
            mBaseCallback.xySwitchAccountNotify();
        }
    }

    /**
     * @param activity
     * @param data
     * @title pay
     * @description 游戏支付
     */
    public void pay(Activity activity, JSONObject data) {
        // Returns without any payNotify, so the host gets no result for a finishing activity or
        // null data.
        if (JJUtils.isFinishing(activity) || data == null) {
            LogUtil.d("pay Activity == null");
            return;
        }
        try {
            // The order fields are joined into the pay-center URL, and the result returns under
            // request code 33.
            String payURL = HttpUtils.jointURL(ApiUrl.XY_PAY_CENTER, data);
            LogUtil.w("XYBaseImpl---->" + payURL);
            Intent intent = new Intent(activity, XYPayActivity.class);
            intent.putExtra(XYPayActivity.PARAM_URL, payURL);
            activity.startActivityForResult(intent, 33);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether building the URL or starting the activity, ends in this toast
            // and sends no callback.
            Toast.makeText(activity, "地址解析失败请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param activity
     * @title exitGame
     * @description 退出游戏接口
     */
    public void exitGame(Activity activity) {
        // The exit screen's result flag reaches xyExitGame through the code 34 branch.
        showXYYXActivity(activity, 34, null);
    }


    /**
     * @param flag
     * @param obj
     * @title loginNotify
     * @description 登录通知
     */
    private void loginNotify(int flag, JSONObject obj) {
        // obj must be non-null; onActivityResult always passes a parsed object.
        LogUtil.d("*****登录成功**************" + obj.toString());
        if (mBaseCallback != null) {
            mBaseCallback.xyLoginNotify(flag, obj);
        }
    }


    /**
     * @param data
     * @title loginSuccessNotify
     * @description 登录成功通知
     */
    public void loginSuccessNotify(JSONObject data) {
        if (isFixed == 1) {
            // The ball is shown before uinfo is parsed, so it appears even when the method returns
            // early below.
            showFloatView();
        }

        LogUtil.w("XYBaseImpl---->" + data.toString());
        // Without a bind_conf object no binding is asked for.
        JSONObject bind = new JSONObject();
        JSONObject uinfo = null;

        // Login data without a uinfo object is refused by the platform's login handling, so
        // nothing further is shown.
        try {
            // uinfo arrives as a JSON string inside data and is parsed a second time here.
            String strInfo = data.getString("uinfo");
            uinfo = new JSONObject(strInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        LogUtil.w("XYBaseImpl--uinfo-->" + uinfo.toString());
        // A missing identify reads as 0, which falls into the final else below and is reported as
        // verified with xyRealNameNotify(true).
        int identify = uinfo.optInt("identify");
        String bindinfo = uinfo.optString("bind_info");
        boolean isRealName = false;
        // Only the exact string "true" turns on each switch; any other value counts as off.
        if (ApiUrl.XY_BOL_USER_IDENTIFY.equals("true")) {
            isRealName = true;
        } else {
            isRealName = false;
        }
        boolean isPhone = false;
        if (ApiUrl.XY_BOL_MOBILE_BIND.equals("true")) {
            isPhone = true;
        } else {
            isPhone = false;
        }
        String mobile = "";
        // "[]" marks no binding; if parsing fails, mobile stays empty and the phone counts as
        // unbound.
        if (!bindinfo.equals("[]")) {
            try {
                JSONObject bindObj = new JSONObject(bindinfo);
                mobile = bindObj.optString("mobile");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isRealName) {
            // identify 2 or 3 opens the real-name screen (tab "1" when phone binding is on, else
            // "0") and sends no realname callback here; that comes back later under code 35.
            if (identify == 2 || identify == 3) {
//                未成功认证
                if (isPhone) {
//                    是绑定手机号的
                    showRealNameView("1");
                } else {
                    showRealNameView("0");
                }
            } else if (identify == 1) {
//                未认证
                mBaseCallback.xyRealNameNotify(false, uinfo);
//                需要绑定手机号码
                if (isPhone && mobile.equals("")) {
                    // The raw bind_info string is passed as the binding screen's tab argument.
                    showBindPhone(bindinfo);
                }
            } else {
//                认证成功
                mBaseCallback.xyRealNameNotify(true, uinfo);
//                需要绑定手机号码
                if (isPhone && mobile.equals("")) {
                    showBindPhone(bindinfo);
                }
            }
        } else {
            mBaseCallback.xyRealNameNotify(false, uinfo);
//                需要绑定手机号码
            if (isPhone && mobile.equals("")) {
                showBindPhone(bindinfo);
            }
        }

        try {
            String bindconf = data.getString("bind_conf");
            bind = new JSONObject(bindconf);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs only when the global binding switch is off. For example, bind_conf
        // {"phone":true,"is_must":false} with no mobile opens binding with "1", and is_must true
        // gives "2". With identify 2 as well, the real-name and binding screens are started back
        // to back.
        if (!isPhone && mobile.equals("")) {
            if (bind.optBoolean("phone")) {
                if (bind.optBoolean("is_must")) {
                    showBindPhone("2");
                } else {
                    showBindPhone("1");
                }
            }
        }

        // Without a stored activity, both the message count and the banner are skipped.
        if (mActivity == null) {
            return;
        }
        getMessageNum(1);
        // Only login paths that set isFixed to 1 (login, quickAccount, switchAccount) show the
        // banner.
        if (isFixed == 1) { //登录成功后显示“XX,登录成功!”
            showSwitchAccountView(mActivity, uinfo.optString("uname") + ",登录成功!",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myDialog != null || myDialog.isShowing()) {
                                myDialog.dismiss();
                            }
                            LogUtil.w("用户在SDK登录成功的提示中点解了切换账号");
                            // The banner's switch button hides the ball and notifies the host, but
                            // opens no login screen.
                            backswitchAccount();
                        }
                    });
        }

    }

    public void payYSDK(Activity activity, String data) {

    }

    public void onConfigurationChanged(Activity activity) {

    }

    public void getMessageNum(int from) {
    }

    public void showRealNameView(String tab) {
        // The tab is sent as ACTIVITY_SEND_DATA; the result returns under code 35.
        showXYYXActivity(mActivity, 35, tab);
    }


    private void payNotify(int code, String data) {
        if (mBaseCallback != null) {
            mBaseCallback.xyPayNotify(code, data);
        }
        LogUtil.d("********支付结果通知*********" + data);
    }

    private void getMessageShow() {
    }

    private void setBadgeText() {
    }

    public void showFloatView() {
        // The early return keeps at most one ball; it also skips a finishing host activity.
        if (JJUtils.isFinishing(mActivity) || mFloatballManager != null) {
            LogUtil.d("showFloatMenuView mMenuView != null");
            return;
        }
        // Only the exact string "false" hides the ball.
        if (ApiUrl.XY_BOL_USER_BALL.equals("false")) {
            LogUtil.d("不显示悬浮球------");
            return;
        }
        Drawable leftIcon = mActivity.getResources()
                .getDrawable(JJUtils.getDrawableResId(mActivity, "xy_ic_xy_ball"));
        // Sizes are given in dp and converted to pixels for the current screen density.
        FloatBallCfg ballCfg = new FloatBallCfg(DeviceUtils.dipToPx(mActivity.getResources(), 44),
                leftIcon, FloatBallCfg.Gravity.LEFT_TOP, DeviceUtils.dipToPx(mActivity.getResources(), 80));
        FloatMenuCfg menuCfg = new FloatMenuCfg(DeviceUtils.dipToPx(mActivity.getResources(), 150),
                DeviceUtils.dipToPx(mActivity.getResources(), 44));
        mFloatballManager = new FloatBallManager(mActivity, ballCfg, menuCfg);
        mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {

            @Override
            public void onFloatBallClick() {
                // A new web window is built on every click and replaces the previous mXYWebWindow
                // reference.
                mXYWebWindow = new XYMainWebWindow(mActivity, new XYMainWebWindow.onWebControl() {
                    @Override
                    public void showSwitchAccount() {
                        LogUtil.w("XYBaseImpl--->个人中心调用切换账号");
                        backswitchAccount();
                    }

                    @Override
                    public void onFloatBallTrue() {
                        mFloatballManager.onFloatBallTrue();
                    }

                    @Override
                    public boolean openUrl(String url, boolean isRefresh) {
                        // The window is dismissed whether or not an app took the URL.
                        boolean open = openAppUrl(mActivity, url);
                        mXYWebWindow.dismiss();
                        return open;
                    }
                });
                JSONObject obj = new JSONObject();
                try {
                    // The stored login token is added to the ball-center URL.
                    obj.put("token", LoginDataConfig.getLoginToken(mActivity));
                    mXYWebWindow.show(HttpUtils.jointURL(ApiUrl.XY_BALL_CENTER, obj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mFloatballManager.show();

    }


    public boolean openAppUrl(Activity act, String data) {
        try {
            LogUtil.d("打开了应用" + data);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            // If no activity resolves the URL, the toast below also sends a 203 login notify, and
            // the method returns false.
            if (intent.resolveActivity(act.getApplicationContext().getPackageManager()) == null) {
                showToast("请先安装对应客户端APP");
                return false;
            }
            // The BROWSABLE category is added after the resolve check, so only activities that
            // declare it can match; if none does, startActivity throws, the catch below takes it
            // and the method returns false.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            act.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void hideFloatView() {
        // Clearing the reference lets showFloatView build a fresh ball later.
        if (mFloatballManager != null) {
            mFloatballManager.hide();
            mFloatballManager = null;
        }
    }


    /**
     * @title exitNotify
     * @description 退出通知
     */
    private void exitNotify(int flag) {
        if (mBaseCallback != null) {
            mBaseCallback.xyExitGame(flag);
        }
    }

    public void onResume(Activity activity) {
        LogUtil.d("********onResume*********");
        // Returning to the host allows a new login call even when no login result came back.
        showLogin = false;
        setBadgeText();
    }

    public void onPause(Activity activity) {
        LogUtil.d("*******onPause**********");
        if (mFloatballManager != null) {
            // Only collapses the ball's menu; the ball itself stays.
            mFloatballManager.closeMenu();
        }
    }

    public void onDestroy(Activity activity) {
        hideFloatView();
    }


    public void showBindPhone(String tab) {
        // Without a stored activity, nothing opens. The tab is "1", "2" or the raw bind_info, and
        // code 39 has no branch in onActivityResult.
        if (mActivity == null) {
            return;
        }
        showXYYXActivity(mActivity, 39, tab);
    }

    private void showXYYXActivity(Activity activity, int tag, String buid) {
        // The tag is both the fragment selector and the request code, which is how
        // onActivityResult tells the screens apart.
        Intent intent = new Intent();
        // The screen is looked up by class name inside the host's own package.
        intent.setClassName(activity.getPackageName(),
                "com.zalbetix.sdk.ui.XYYXActivity");
        intent.putExtra("SHOW_TAG_FRAGMENT", tag);
        intent.putExtra("ACTIVITY_SEND_DATA", buid);
        // CLEAR_TOP brings back an existing instance of the screen and finishes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, tag);
    }

    public void showKeFuView() {
        if (mActivity == null) {
            return;
        }
        // Code 37 has no branch in onActivityResult, so this screen returns nothing to the host.
        showXYYXActivity(mActivity, 37, null);
    }

    private void showMsgDialog(JSONObject obj) {
        try {
            if (mActivity == null) {
                return;
            }
            final String leftButton = obj.optString("leftButton");
            final String rightButton = obj.optString("rightButton");
            MsgDialogModel model = new MsgDialogModel(obj.getString("title"),
                    obj.getString("message"), leftButton, rightButton);

            new MsgDialog(mActivity, model, new MsgDialog.OnClickButton() {
                @Override
                public void leftClick(View v) {
                    if (leftButton.contains("退出")) {
                        mActivity.finish();
                        System.exit(0);
                    } else if (leftButton.contains("实名")) {
                        showXYYXActivity(mActivity, 35, "1");
                    }
                }

                @Override
                public void rightClick(View v) {
                    if (leftButton.contains("退出")) {
                        mActivity.finish();
                        System.exit(0);
                    }
                }
            }).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showToast(String msg) {
        if (mActivity == null) {
            return;
        }

        // Each toast is also reported to the host as xyLoginNotify(203, {"msg": msg}) before it is
        // shown.
        if (null != mBaseCallback) {
            JSONObject json = new JSONObject();
            try {
                json.put("msg", msg);
                mBaseCallback.xyLoginNotify(203, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Toast toast = new Toast(mActivity.getApplicationContext());
        View view = View.inflate(mActivity, JJUtils.getLayoutResId(mActivity,
                "xy_view_toast"), null);
        TextView txt = view.findViewById(JJUtils.getIDResId(mActivity, "xy_toast_txt"));
        toast.setView(view);

        // The message is rendered as HTML; API 24 and above need the flags overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txt.setText(Html.fromHtml(msg));
        }

        // The toast is shown horizontally centred, 100 px below the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showUpdateView(Activity activity, JSONObject obj) {
        // Only sets showLogin, which blocks login until onResume or a login result clears it.
        showLogin = true;
    }


    private FrameLayout getRootView(Activity context) {
        if (context == null || context.getWindow() == null) {
            return null;
        }
        FrameLayout rootView = (FrameLayout) context.getWindow().getDecorView();
        if (rootView == null) {
            rootView = context.findViewById(android.R.id.content);
        }
        return rootView;
    }


    public void showSwitchAccountView(Activity context, String uname, View.OnClickListener onClick) {
        if (myDialog == null) {
            // The style comes from the first caller's context; later calls reuse this dialog and
            // only replace its content view.
            myDialog = new Dialog(context, JJUtils.getStyleResId(context, "login_dialog"));
        }
        View view = View.inflate(context, JJUtils.getLayoutResId(context, "xy_view_accountview"), null);
        TextView text = view.findViewById(JJUtils.getIDResId(context, "xy_view_text"));
        TextView tv_qh = view.findViewById(JJUtils.getIDResId(context, "xy_view_tv_qh"));
        tv_qh.setText("切换用户");
        text.setText(uname);

        tv_qh.setOnClickListener(onClick);
        myDialog.setContentView(view);
        Window window = myDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setBackgroundDrawableResource(JJUtils.getColorResId(context, "xy_color_transparent"));
        // Replaces the gravity set two lines above with top-centre.
        window.setGravity(Gravity.CENTER | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        //全面屏真全屏展示
        MenuUtil.hideBottomUIMenu(context, lp);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 100;
        window.setAttributes(lp);
        // Called after setAttributes, so the WRAP_CONTENT size replaces the MATCH_PARENT values;
        // the y of 100 stays as the offset from the top.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        myDialog.show();

        // 提示框 3 秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes the banner 3000 ms after show, whether or not it was clicked; the Handler
                // binds to the calling thread's Looper, so this must run on a thread that has one,
                // such as the main thread.
                myDialog.dismiss();
            }
        }, 3000);
    }


}
