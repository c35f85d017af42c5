/*
 * Checks the real-name screen and the play-time notices. Helpers build ID numbers for a birth date
 * or an age and find the showing FatigueDialog. Others fill and deliver the real-name screen
 * (request code 35), count SDK log lines and move the main looper clock on by five seconds. Tests
 * drive login, startGame, lifecycle calls and showRealNameView. They then read which notice
 * buttons are visible, the stored token, the back-to-login listener and how often heartbeat lines
 * were logged. Where heart_time is set to 5, each tick covers one heartbeat period.
 */
package com.xy.sdk.mysdk.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.mysdk.model.XYConstant;
import com.xy.sdk.mysdk.model.login.LoginDataConfig;
import com.xy.sdk.mysdk.module.fatigue.FatigueDialog;
import com.zalbetix.sdk.api.ui.XYBaseImpl;
import com.zalbetix.sdk.ui.XYYXActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RealNameFatigueTest extends SdkTestBase {

    static String id(LocalDate birth) {
        // 6-digit prefix, eight-digit yyyyMMdd birth date and 4-digit suffix give an 18-character
        // ID.
        return "110101" + birth.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "0012";
    }

    static String id(int years) {
        return id(LocalDate.now().minusYears(years));
    }

    static FatigueDialog notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a FatigueDialog that is still showing. A dismissed
        // notice, or any other dialog on top, reads as none.
        return d instanceof FatigueDialog && d.isShowing() ? (FatigueDialog) d : null;
    }

    static View btn(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    static boolean shown(Dialog d, String id) {
        return btn(d, id).getVisibility() == View.VISIBLE;
    }

    static int count(String s) {
        // Counts cumulatively over the whole test, so the waits below compare against running
        // totals.
        return (int) ShadowLog.getLogsForTag("XYSDK").stream().filter(l -> l.msg.contains(s)).count();
    }

    static void tick() {
        // Moves the looper clock 5 seconds on and runs the tasks that fall due. With heart_time 5,
        // that is one heartbeat.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static void fill(XYYXActivity a, String idCard) {
        type(a, "xy_et_name", "张三");
        type(a, "xy_et_idcard", idCard);
        view(a, "xy_btn_submit").performClick();
    }

    void realName(int years) {
        IntentForResult s = nextScreen();
        assertEquals(35, s.requestCode);
        XYYXActivity a = open(s);
        // A negative age means pressing the later button instead of submitting an ID.
        if (years < 0) view(a, "xy_btn_later").performClick();
        else fill(a, id(years));
        deliver(s, a);
    }

    /** Login notice's 去实名 opens the screen; bad IDs are told there; a minor's result reaches the listener and the check shows the minor notice, whose 确定 goes back to login. */
    @Test
    public void realNameMinorGetsMinorNoticeThenBackToLogin() {
        initSdk();
        // Holds the age the listener reports; -1 means it was not called.
        int[] age = {-1};
        api.setRealNameListener((st, need, a) -> age[0] = a);
        Result back = new Result();
        api.setBackToLoginListener(back);
        loginNewUser();
        FatigueDialog d = notice();
        // The login notice for an unverified player offers both the no and the ok button.
        assertTrue(shown(d, "tv_dialog_no") && shown(d, "tv_dialog_ok"));
        btn(d, "tv_dialog_ok").performClick();
        IntentForResult s = nextScreen();
        assertEquals(35, s.requestCode);
        XYYXActivity a = open(s);
        fill(a, id(LocalDate.now().plusYears(1)));
        // Waited for, unlike the empty and short ID messages below, which are asserted at once.
        waitFor(() -> text(a, "xy_tv_msg").equals("身份证号码格式错误"));
        fill(a, "");
        assertEquals("姓名和身份证号不能为空", text(a, "xy_tv_msg"));
        fill(a, "1101011");
        assertEquals("身份证号码格式错误", text(a, "xy_tv_msg"));
        assertFalse(a.isFinishing());
        fill(a, id(10));
        deliver(s, a);
        // The 10-year-old's age reaches the real-name listener.
        assertEquals(10, age[0]);
        waitFor(() -> notice() != null);
        FatigueDialog m = notice();
        // The minor notice offers only tv_dialog_queding, with the ok button hidden.
        assertTrue(shown(m, "tv_dialog_queding") && !shown(m, "tv_dialog_ok"));
        btn(m, "tv_dialog_queding").performClick();
        // Pressing it cleared the token and called back-to-login once.
        assertEquals("", LoginDataConfig.getLoginToken(activity));
        assertEquals(1, back.calls);
    }

    /** An account whose verification failed (identify 2) gets the real-name screen on login. */
    @Test
    public void failedVerificationOpensRealNameOnLogin() throws Exception {
        initSdk();
        // Registers f1 directly, bypassing the screens, and stores its token as the SDK's login
        // token.
        String token = new org.json.JSONObject(HttpManager.request(activity, "user/register",
                Map.of("uname", "f1", "password", "p1")).getData()).getString("token");
        LoginDataConfig.setLoginToken(activity, token);
        // A birth date next year makes verification fail with 204.
        assertEquals(204, HttpManager.request(activity, "user/real_name",
                Map.of("name", "张三", "id_card", id(LocalDate.now().plusYears(1)))).getCode());
        Result login = new Result();
        api.login(activity, login);
        idle();
        IntentForResult s = nextScreen();
        XYYXActivity a = open(s);
        type(a, "xy_et_account", "f1");
        type(a, "xy_et_password", "p1");
        view(a, "xy_btn_login").performClick();
        deliver(s, a);
        waitFor(() -> login.bundle != null);
        IntentForResult real = nextScreen();
        assertEquals(35, real.requestCode);
        // After that login, the real-name screen is started with data "0".
        assertEquals("0", real.intent.getStringExtra("ACTIVITY_SEND_DATA"));
    }

    /** ENTER_GAME true ignores unverified results and checks a verified minor; false shows the real-name notice for a result without data. */
    @Test
    public void enterGameSwitchBranches() {
        // Set before init; setUpSdk resets it to false for the next test.
        XYConstant.ENTER_GAME = true;
        initSdk();
        loginNewUser();
        // With ENTER_GAME true, no notice follows login.
        assertNull(notice());
        XYBaseImpl.getInstance().showRealNameView("0");
        // Choosing later leaves the result unverified, and it is ignored.
        realName(-1);
        assertNull(notice());
        XYBaseImpl.getInstance().showRealNameView("0");
        // A verified minor is checked and gets the minor notice with tv_dialog_queding.
        realName(10);
        waitFor(() -> notice() != null);
        assertTrue(shown(notice(), "tv_dialog_queding"));
        notice().dismiss();
        XYConstant.ENTER_GAME = false;
        XYBaseImpl.getInstance().showRealNameView("0");
        // With ENTER_GAME false, a later result without data brings back the real-name notice with
        // both buttons.
        realName(-1);
        assertTrue(shown(notice(), "tv_dialog_no") && shown(notice(), "tv_dialog_ok"));
    }

    /** startGame for an unverified player asks the server and shows its blocking notice; 以后再说 goes back to login, and a new login is checked again. */
    @Test
    public void startGameUnverifiedBlocks() {
        initSdk();
        Result back = new Result();
        api.setBackToLoginListener(back);
        loginNewUser();
        // Dismisses the login notice so notice() can only find the one startGame shows.
        notice().dismiss();
        api.startGame();
        waitFor(() -> notice() != null);
        FatigueDialog d = notice();
        assertTrue(((TextView) btn(d, "tv_dialog_msg")).getText().toString().startsWith("您还未完成实名认证"));
        // Pressing 以后再说 clears the token and calls back-to-login.
        btn(d, "tv_dialog_no").performClick();
        assertEquals("", LoginDataConfig.getLoginToken(activity));
        assertEquals(1, back.calls);
        // A new login is checked again on the next startGame.
        loginNewUser();
        notice().dismiss();
        api.startGame();
        waitFor(() -> notice() != null);
    }

    /** Allowed play keeps the heartbeat going every heart_time; onPause stops it, onResume restarts it, an adult real-name result ends it. */
    @Test
    public void heartbeatFollowsLifecycleAndStopsForAdult() throws Exception {
        server.setSetting("heart_time", "5");
        initSdk();
        loginNewUser();
        // Verifies an adult of 30 before startGame, so play is allowed and the heartbeat starts.
        assertEquals(200, HttpManager.request(activity, "user/real_name", Map.of("name", "张三", "id_card", id(30))).getCode());
        api.startGame();
        // Each allowed heartbeat logs one 允许进入游戏 line, and a tick brings the next one.
        waitFor(() -> count("允许进入游戏") == 1);
        tick();
        waitFor(() -> count("允许进入游戏") == 2);
        // onPause stops the heartbeat and logs the first timeOver.
        api.onPause();
        tick();
        assertEquals(1, count("timeOver"));
        api.onResume();
        tick();
        // onResume restarts it, adding a third allowed line.
        waitFor(() -> count("允许进入游戏") == 3);
        XYBaseImpl.getInstance().showRealNameView("0");
        // The adult real-name result ends the heartbeat, logging a second timeOver.
        realName(30);
        tick();
        assertEquals(2, count("timeOver"));
    }

    /** A failed request or bad data from the server shows no notice and falls back to the heartbeat. */
    @Test
    public void fatigueErrorsFallBackToHeartbeat() throws Exception {
        server.setSetting("heart_time", "5");
        initSdk();
        loginNewUser();
        notice().dismiss();
        // With the server down, each request fails, logs "fatigue fail" and is tried again on the
        // next tick.
        server.stop();
        api.startGame();
        waitFor(() -> count("fatigue fail") == 1);
        tick();
        waitFor(() -> count("fatigue fail") == 2);
        // One reply for each following request: data that is not JSON, no data at all, then code
        // 500. Math.min repeats the last reply for any later call.
        String[] replies = {"{\"code\":200,\"data\":\"x\"}", "{\"code\":200}", "{\"code\":500}"};
        AtomicInteger n = new AtomicInteger();
        // Port 0 lets the system pick a free port.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", e -> {
            byte[] b = replies[Math.min(n.getAndIncrement(), 2)].getBytes();
            e.sendResponseHeaders(200, b.length);
            e.getResponseBody().write(b);
            e.close();
        });
        bad.start();
        // Points the SDK at this server, so the next ticks get the prepared replies in order.
        ApiUrl.BASE_URL = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
        tick();
        waitFor(() -> count("数据解析失败") == 1);
        tick();
        waitFor(() -> count("成功，但未返回数据") == 1);
        tick();
        waitFor(() -> count("失败，但未返回数据") == 1);
        bad.stop(0);
        // None of the errors showed a notice.
        assertNull(notice());
    }
}
