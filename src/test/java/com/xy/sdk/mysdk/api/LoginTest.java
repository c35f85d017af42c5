/*
 * Drives the SDK's login flows end to end under Robolectric. Each test initialises the SDK and
 * calls a facade method, then takes the screen the game activity started and fills its fields. It
 * clicks a button and hands the finished screen's result back through onActivityResult. The
 * screen, fill, msg and done helpers share the last started screen in st, so done must follow the
 * screen call it belongs to. The checks read the listener's bundle and the stored login token.
 * They also look for the floating ball in the decor view and the welcome banner dialog.
 */
package com.xy.sdk.mysdk.api;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.zalbetix.sdk.api.ui.XYBaseImpl;
import com.zalbetix.sdk.ui.XYYXActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestBase {
    /**
     * Set by screen() or by a manual nextScreen() call. done() uses it to send back the matching
     * request code, so each new screen overwrites it.
     */
    IntentForResult st;

    /**
     * Clears the click guard first because the tests call login in quick succession. Returns null,
     * and leaves st null, when login starts no screen, as when login is blocked or goes silent.
     */
    XYYXActivity screen(Result r) throws Exception {
        unblock();
        api.login(activity, r);
        idle();
        st = nextScreen();
        return st == null ? null : open(st);
    }

    static void fill(XYYXActivity s, String btn, String u, String p) {
        type(s, "xy_et_account", u);
        type(s, "xy_et_password", p);
        view(s, btn).performClick();
    }

    static void msg(XYYXActivity s, String m) {
        // Waits instead of asserting at once because the server's reply comes back on another
        // thread. The screen staying open shows that the error kept the user on the form.
        waitFor(() -> m.equals(text(s, "xy_tv_msg")));
        assertFalse(s.isFinishing());
    }

    void done(Result r, XYYXActivity s) {
        // deliver first waits for the screen to finish. The listener is then polled, since the
        // login result can follow a server round trip.
        deliver(st, s);
        waitFor(() -> r.calls > 0);
    }

    String token() {
        return LoginDataConfig.getLoginToken(activity);
    }

    boolean ball() {
        // Counts only direct children of the game window's decor view, so a nested ImageView would
        // not be seen as the ball.
        ViewGroup d = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < d.getChildCount(); i++) if (d.getChildAt(i) instanceof ImageView) return true;
        return false;
    }

    View find(android.app.Dialog d, String id) {
        // Resolves the view id by its resource name at runtime, as the SDK's dialog layout ids are
        // looked up by name.
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** login: a quick account registers and reaches the game with ball and banner; the form checks empty fields and the password. */
    @Test
    public void loginWithPassword() throws Exception {
        // Must come before initSdk, because the event switch is read when initApp runs. The last
        // assertion needs the register and login events logged.
        eventsOn();
        initSdk();
        Result r = new Result();
        XYYXActivity s = screen(r);
        // Switches the screen to the quick-account form, whose register button is used next.
        view(s, "xy_tv_quick").performClick();
        fill(s, "xy_btn_register", "u1", "pw1");
        done(r, s);
        assertEquals("u1", r.bundle.getString("uname"));
        assertEquals(r.bundle.getString("token"), token());
        assertTrue(ball());
        assertEquals("u1,登录成功!", ((TextView) find(XYBaseImpl.getInstance().myDialog, "xy_view_text")).getText().toString());
        assertTrue(XYBaseImpl.getInstance().myDialog.isShowing());
        // No further screen was started after the registration login.
        assertNull(nextScreen());
        Result r2 = new Result();
        s = screen(r2);
        // An empty password is refused on the form before any server check.
        fill(s, "xy_btn_login", "u1", "");
        msg(s, "账号或密码不能为空");
        fill(s, "xy_btn_login", "u1", "bad");
        msg(s, "账号或密码错误");
        fill(s, "xy_btn_login", "u1", "pw1");
        done(r2, s);
        // Same uid for both results, so the password login reached the account registered above.
        assertEquals(r.bundle.getString("uid"), r2.bundle.getString("uid"));
        assertEquals(r2.bundle.getString("token"), token());
        assertTrue(appLogSaid("register method=register") && appLogSaid("login method=login"));
    }

    /** Login data without uinfo fails with 203 and shows nothing more; without bind_conf it logs in. */
    @Test
    public void loginDataMissingParts() throws Exception {
        initSdk();
        Result r = new Result();
        screen(r);
        // Only uid and token, with no uinfo: the SDK fails the listener with 203.
        Intent i = new Intent().putExtra("ACTIVITY_SEND_DATA", "{\"uid\":\"1\",\"token\":\"t\"}");
        // Calls onActivityResult directly with request and result code 31, skipping the screen
        // entirely.
        api.onActivityResult(31, 31, i);
        assertEquals(203, (int) r.code);
        // Reuses the intent with the extra replaced: uinfo is present but bind_conf is missing,
        // and token t is still stored.
        i.putExtra("ACTIVITY_SEND_DATA", "{\"uid\":\"1\",\"token\":\"t\",\"uinfo\":{\"bind_info\":\"[]\"}}");
        api.onActivityResult(31, 31, i);
        assertEquals("t", token());
    }

    /** A taken name is refused on the screen; a screen closed without a result blocks login until onResume. */
    @Test
    public void takenNameAndClosedScreen() throws Exception {
        initSdk();
        Result r = loginNewUser();
        XYYXActivity s = screen(new Result());
        view(s, "xy_tv_quick").performClick();
        fill(s, "xy_btn_register", r.bundle.getString("uname"), "x");
        msg(s, "账号已存在");
        // Backing out finishes the screen without a success result.
        s.onBackPressed();
        deliver(st, s);
        // After that result, login stays blocked, so screen() starts nothing and returns null.
        assertNull(screen(new Result()));
        // onResume lifts the block, and login opens its screen again.
        api.onResume();
        assertNotNull(screen(new Result()));
    }

    /** quickAccount (43) and alignLogin (42) log in through the same path; a re-login shows no ball or banner. */
    @Test
    public void quickAccountAndReLogin() throws Exception {
        initSdk();
        Result r = loginNewUser();
        XYBaseImpl b = XYBaseImpl.getInstance();
        // Opens the quick-account screen directly. Its fields come prefilled and are kept as u and
        // p for the re-login below.
        b.quickAccount(activity);
        st = nextScreen();
        XYYXActivity s = open(st);
        String u = text(s, "xy_et_account"), p = text(s, "xy_et_password");
        view(s, "xy_btn_register").performClick();
        deliver(st, s);
        // The quick account's result goes to r, the listener given at login, so its uname changes
        // to the new account.
        waitFor(() -> u.equals(r.bundle.getString("uname")));
        // Hides the ball and the banner left by the earlier login, so the final assertions only
        // see what the re-login adds.
        b.hideFloatView();
        b.myDialog.dismiss();
        b.alignLogin(activity);
        st = nextScreen();
        s = open(st);
        assertEquals("重新登录", text(s, "xy_tv_title"));
        fill(s, "xy_btn_login", u, p);
        deliver(st, s);
        // Three successes on r: the first login, the quick account and the re-login.
        waitFor(() -> r.calls == 3);
        assertEquals(u, r.bundle.getString("uname"));
        assertFalse(ball());
        assertFalse(b.myDialog.isShowing());
    }

    /** With user_ball off no ball shows; with mobile_bind on the bind-phone screen follows login. */
    @Test
    public void bindPhoneWithoutBall() {
        // Set before initSdk so they apply for the whole run.
        server.setSetting("user_ball", "false");
        server.setSetting("mobile_bind", "true");
        initSdk();
        loginNewUser();
        assertFalse(ball());
        // 39 is the bind-phone screen that follows login when mobile_bind is on.
        assertEquals(39, nextScreen().requestCode);
    }

    /** silentSignIn signs the device in (loginType 2), login goes silent with silentLogin 1; else the screen opens. */
    @Test
    public void silentSignIn() throws Exception {
        initSdk();
        api.silentSignIn(activity, new Result());
        idle();
        // Without loginType 2, silentSignIn falls back to the login screen.
        assertEquals(31, nextScreen().requestCode);
        // Replaces the static init parameters; setUpSdk resets them to null for the next test.
        Platform.initParams = new InitParams(new JSONObject("{\"loginType\":2}"));
        Result r = new Result();
        unblock();
        api.silentSignIn(activity, r);
        waitFor(() -> r.calls > 0);
        assertTrue(r.bundle.getString("uname").startsWith("guest_"));
        assertEquals(r.bundle.getString("token"), token());
        Platform.initParams = new InitParams(new JSONObject("{\"silentLogin\":1}"));
        Result r2 = new Result();
        unblock();
        api.login(activity, r2);
        waitFor(() -> r2.calls > 0);
        assertEquals(r.bundle.getString("uid"), r2.bundle.getString("uid"));
        // The silent login reused the signed-in device account and started no screen.
        assertNull(nextScreen());
    }

    /** Channel login data verified by the server reaches the game; refused data fails both listeners with 203. */
    @Test
    public void channelLoginVerification() {
        initSdk();
        // The facade's platform is the SDK's own Platform after init, so its channel callback can
        // be called directly.
        Platform p = (Platform) BaseXYGameApi.sdkapi;
        List<String> codes = new ArrayList<>();
        Result r = new Result(), bad = new Result();
        // The second listener receives string codes: "0" on success.
        p.loginSuccessCallback(activity, "{\"uid\":\"c1\"}", r, (c, m) -> codes.add(c));
        waitFor(() -> r.calls > 0);
        assertEquals("ch_c1", r.bundle.getString("uname"));
        assertEquals(r.bundle.getString("token"), token());
        assertEquals(List.of("0"), codes);
        // Empty login data has no uid, so the server refuses it.
        p.loginSuccessCallback(activity, "{}", bad, (c, m) -> codes.add(c));
        waitFor(() -> bad.calls > 0);
        assertEquals(203, (int) bad.code);
        assertEquals("203", codes.get(codes.size() - 1));
    }

    /** changeAccount, the banner's 切换用户 and back-to-login clear the token and tell their listeners. */
    @Test
    public void switchAccount() throws Exception {
        Result sw = new Result(), back = new Result(), r = new Result();
        // Listeners are registered before init, as a game would do.
        api.setSwitchAccountListener(sw);
        api.setBackToLoginListener(back);
        initSdk();
        loginNewUser();
        unblock();
        api.changeAccount(activity, r);
        idle();
        // changeAccount clears the token at once and tells the switch listener before any new
        // login.
        assertEquals("", token());
        assertEquals(1, sw.calls);
        assertFalse(ball());
        st = nextScreen();
        XYYXActivity s = open(st);
        view(s, "xy_tv_quick").performClick();
        view(s, "xy_btn_register").performClick();
        done(r, s);
        assertEquals(r.bundle.getString("token"), token());
        // The banner's switch button clears the new token and calls the switch listener a second
        // time.
        find(XYBaseImpl.getInstance().myDialog, "xy_view_tv_qh").performClick();
        assertEquals("", token());
        assertEquals(2, sw.calls);
        assertFalse(ball());
        // A token is stored by hand so the clearing by back-to-login can be seen.
        LoginDataConfig.setLoginToken(activity, "t");
        find(ShadowDialog.getLatestDialog(), "tv_dialog_no").performClick();
        assertEquals("", token());
        assertEquals(1, back.calls);
    }
}
