/*
 * Robolectric tests that drive the game facade through exit, role and event reports, error
 * reports, the personal centre web window, the customer-service and bind-phone screens, and the
 * lifecycle calls. Each test starts from the state SdkTestBase sets up, and most first run initSdk
 * and loginNewUser. SDK screens are started for a result, built by hand with open(), and handed
 * back through deliver(). The checks read what the server recorded, the login token in
 * SharedPreferences, toasts, and log lines under the tags XYSDK and TTReport.
 */
package com.xy.sdk.mysdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.model.pay.MPayInfo;
import com.xy.sdk.mysdk.module.init.MSDKInitManager;
import com.zalbetix.sdk.api.ui.XYBaseImpl;
import com.zalbetix.sdk.api.ui.view.XYMainWebWindow;
import com.zalbetix.sdk.ui.XYYXActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Exit, role reports and events, error reports, personal centre, service screens, lifecycle. */
public class ServicesLifecycleTest extends SdkTestBase {

    /**
     * Reads the text of the SDK's own toast layout by looking up xy_toast_txt by name; if the view
     * has no such child, getText throws a NullPointerException.
     */
    private static String text(View toast) {
        return ((android.widget.TextView) toast.findViewById(toast.getResources()
                .getIdentifier("xy_toast_txt", "id", toast.getContext().getPackageName()))).getText().toString();
    }

    /**
     * Matches a substring against every line logged under XYSDK, so a single matching line
     * anywhere is enough.
     */
    private static boolean sdkSaid(String text) {
        return ShadowLog.getLogsForTag("XYSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Takes the float ball to be the first ImageView directly under the game activity's decor
     * view; nested views are not searched, and null means no ball is attached.
     */
    private ImageView ball() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) return (ImageView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches the newest dialog's window; if no dialog has been shown, getLatestDialog gives null
     * and this throws.
     */
    private static WebView latestWebView() {
        return find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first WebView found; on a hit inside a child group it
     * searches that group a second time to return the result.
     */
    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof WebView) return (WebView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    /** usePlatformExit 1: the exit screen; keep playing fails, confirm clears the token and succeeds. */
    @Test
    public void exitThroughTheExitScreen() {
        initSdk();
        loginNewUser();
        // Continue runs before exit because confirming clears the token, and the continue pass
        // checks that the token is still set.
        for (String button : new String[]{"xy_btn_continue", "xy_btn_exit"}) {
            Result exit = new Result();
            api.exit(activity, exit);
            idle();
            ShadowActivity.IntentForResult started = nextScreen();
            assertEquals(34, started.requestCode);
            XYYXActivity screen = open(started);
            view(screen, button).performClick();
            deliver(started, screen);
            if (button.equals("xy_btn_continue")) {
                // Keep playing reaches the listener as onFail with code 1.
                assertEquals(Integer.valueOf(1), exit.code);
                assertNotEquals("", LoginDataConfig.getLoginToken(activity));
            } else {
                assertNotNull(exit.bundle);
                assertEquals("", LoginDataConfig.getLoginToken(activity));
            }
        }
    }

    /** Without a platform the SDK's own dialog: 取消 closes it, 确定 clears the token and succeeds. */
    @Test
    public void exitThroughTheOwnDialog() {
        // There is no initSdk here, so sdkapi stays null after set-up and exit falls back to the
        // SDK's own AlertDialog; setContext gives that dialog its activity.
        api.setContext(activity);
        LoginDataConfig.setLoginToken(activity, "t");
        Result exit = new Result();
        api.exit(activity, exit);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, exit.calls);
        // The same Result is reused: calls is still 0 after 取消, so the bundle can only come from
        // 确定.
        api.exit(activity, exit);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(exit.bundle);
        assertEquals("", LoginDataConfig.getLoginToken(activity));
    }

    /** Role reports reach the server, SDK events too, and with isEvent 1 AppLog hears them. */
    @Test
    public void roleReportsAndEvents() throws Exception {
        // eventsOn must come before initSdk because initEvent takes effect only when initApp runs.
        eventsOn();
        initSdk();
        loginNewUser();
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleLevel", "5");
        api.createRoleInfo(role);
        api.enterGameInfo(role);
        api.fixRoleNameInfo(role);
        api.upgradeRoleInfo(role);
        // Reports are posted from other threads, so this waits until all four have arrived.
        waitFor(() -> server.roles().size() == 4);
        java.util.Set<String> types = new java.util.HashSet<>();
        for (Map<String, String> got : server.roles()) {
            types.add(got.get("type"));
            assertEquals("r1", got.get("roleId"));
        }
        // The set comparison ignores order and does not tie a type to the call that sent it.
        assertEquals(java.util.Set.of("create", "enter", "update", "up_level"), types);
        waitFor(() -> server.events().contains("enter_game") && server.events().contains("login_enter"));
        assertTrue(appLogSaid("init app_id=9"));
        assertTrue(appLogSaid("create_gamerole role_id=r1"));
        assertTrue(appLogSaid("update_level level=5"));
    }

    /** test() calls the event module (absent here: logged) only when isEvent is "1". */
    @Test
    public void eventModuleTest() throws Exception {
        // Reflection takes the init manager's config object and changes isEvent in place.
        java.lang.reflect.Field f = MSDKInitManager.class.getDeclaredField("config");
        f.setAccessible(true);
        JSONObject config = (JSONObject) f.get(MSDKInitManager.getInstance());
        api.setContext(activity);
        api.test();
        // isEvent is not "1" yet, so test() must not reach the event module.
        assertFalse(sdkSaid("跳过 init"));
        config.put("isEvent", "1");
        try {
            api.test();
        } finally {
            config.put("isEvent", "0");
        }
        // "跳过 <method>" is the line ReflectApi logs when the class it calls is not found.
        for (String m : new String[]{"init", "register", "purchase"}) assertTrue(sdkSaid("跳过 " + m));
    }

    /** onInitFail, onLoginFail (through showToast) and onPayFail tell 203 and post the error log. */
    @Test
    public void errorReports() {
        Result init = initSdk();
        Result login = loginNewUser();
        Platform platform = (Platform) BaseXYGameApi.sdkapi;
        Result pay = new Result();
        // With an empty token pay has to refuse: the test expects code 203 and the 请登录之后再发起支付
        // toast.
        LoginDataConfig.setLoginToken(activity, "");
        platform.pay(activity, new MPayInfo(), pay);
        platform.onInitFail("init boom");
        // During login, showToast counts as a login failure, so the login listener gets this
        // message with code 203.
        XYBaseImpl.getInstance().showToast("提示消息");
        platform.onPayFail("pay boom");
        idle();
        assertEquals(Integer.valueOf(203), init.code);
        assertEquals("提示消息", login.msg);
        assertEquals(Integer.valueOf(203), login.code);
        assertEquals(Integer.valueOf(203), pay.code);
        assertTrue(ShadowToast.showedToast("请登录之后再发起支付"));
        // Each failure posts one error report, prefixed init:, login: or pay_order:.
        waitFor(() -> server.errors().size() == 3);
        assertTrue(server.errors().containsAll(java.util.List.of("init:init boom", "login:提示消息", "pay_order:pay boom")));
    }

    /** The ball opens the personal centre with the token; its page can open URLs and switch account. */
    @Test
    public void personalCenter() throws Exception {
        initSdk();
        loginNewUser();
        Result switched = new Result();
        api.setSwitchAccountListener(switched);
        String token = LoginDataConfig.getLoginToken(activity);
        // Clicking the ball hides it and opens the centre page with the token in the URL.
        ball().performClick();
        assertEquals(View.GONE, ball().getVisibility());
        WebView web = latestWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "user/center?token=" + token));
        // The page's bridge object is registered under the name XYSDK.
        XYMainWebWindow.XYJsBridge bridge = (XYMainWebWindow.XYJsBridge) shadowOf(web).getJavascriptInterface("XYSDK");
        bridge.showBall();
        idle();
        assertEquals(View.VISIBLE, ball().getVisibility());
        // A URL whose scheme no app handles produces the 请先安装对应客户端APP toast.
        bridge.openUrl("nohandler://open");
        idle();
        assertEquals("请先安装对应客户端APP", text(ShadowToast.getLatestToast().getView()));
        ball().performClick();
        web = latestWebView();
        ((XYMainWebWindow.XYJsBridge) shadowOf(web).getJavascriptInterface("XYSDK")).switchAccount();
        // switchAccount removes the ball, clears the token and calls the switch listener exactly
        // once.
        idle();
        assertNull(ball());
        assertEquals("", LoginDataConfig.getLoginToken(activity));
        assertEquals(1, switched.calls);
        api.showWebDialog("http://127.0.0.1/page");
        idle();
        web = latestWebView();
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        api.showPersonalDialog(activity);
        web = latestWebView();
        // The token was cleared by the switch, so the URL ends with an empty token.
        assertEquals(server.baseUrl() + "user/center?token=", shadowOf(web).getLastLoadedUrl());
    }

    /** Customer service opens and closes; bind phone tab "2" can't be skipped, sends the number; "1" may skip. */
    @Test
    public void customerServiceAndBindPhone() {
        initSdk();
        loginNewUser();
        XYBaseImpl.getInstance().showKeFuView();
        ShadowActivity.IntentForResult started = nextScreen();
        // The customer-service screen is started with request code 37.
        assertEquals(37, started.requestCode);
        XYYXActivity kefu = open(started);
        assertFalse(text(kefu, "xy_tv_kefu").isEmpty());
        view(kefu, "xy_btn_close").performClick();
        assertTrue(kefu.isFinishing());
        XYBaseImpl.getInstance().showBindPhone("2");
        XYYXActivity bind = open(nextScreen());
        // On tab "2" the skip button is gone and back is ignored, so binding cannot be skipped.
        assertEquals(View.GONE, view(bind, "xy_btn_skip").getVisibility());
        bind.onBackPressed();
        assertFalse(bind.isFinishing());
        type(bind, "xy_et_mobile", "123");
        view(bind, "xy_btn_bind").performClick();
        // The check runs in the background, so this waits for the format error to appear.
        waitFor(() -> text(bind, "xy_tv_msg").equals("手机号码格式错误"));
        type(bind, "xy_et_mobile", "13800138000");
        view(bind, "xy_btn_bind").performClick();
        waitFor(bind::isFinishing);
        idle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        XYBaseImpl.getInstance().showBindPhone("1");
        XYYXActivity skip = open(nextScreen());
        view(skip, "xy_btn_skip").performClick();
        assertTrue(skip.isFinishing());
    }

    /** Lifecycle calls reach AppLog, the immersive flags, the ball's menu and the ball; setContext moves screens. */
    @Test
    public void lifecycleAndSetContext() throws Exception {
        eventsOn();
        initSdk();
        loginNewUser();
        // The ball is clicked first so that pause and resume act with the menu open.
        ball().performClick();
        api.onPause();
        assertTrue(appLogSaid("onPause"));
        assertEquals(View.VISIBLE, ball().getVisibility());
        // The immersive flags are those MenuUtil sets: hidden navigation, sticky immersive mode,
        // full screen.
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        api.onResume();
        assertTrue(appLogSaid("onResume"));
        api.onStart();
        api.onRestart();
        api.onStop();
        api.onNewIntent(null);
        api.onDestroy();
        // onDestroy takes the ball off the decor view.
        assertNull(ball());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // After setContext, the SDK starts later screens from the new activity and not from the
        // first one.
        api.setContext(other);
        XYBaseImpl.getInstance().showKeFuView();
        assertEquals(37, shadowOf(other).getNextStartedActivityForResult().requestCode);
    }
}
