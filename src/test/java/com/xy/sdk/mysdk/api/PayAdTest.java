/*
 * Exercises payment and ads through the facade for a logged-in player. pay starts a fixed order
 * for a given amount. payScreen and finish take the started pay center screen (request code 33),
 * can mark its order paid on the server, press a button and deliver the result. verify registers a
 * real-name ID for a chosen age through the same HTTP client the SDK uses. The ad tests record
 * every listener callback, in order, in the shared events list.
 */
package com.xy.sdk.mysdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.mysdk.api.callback.XYAdResultListener;
import com.xy.sdk.mysdk.model.pay.MPayInfo;
import com.zalbetix.sdk.ui.XYPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayAdTest extends SdkTestBase {

    private Result pay(double money) throws Exception {
        // Clears the click guard, so back-to-back pays are not dropped by it and the in-flight
        // check is what gets tested.
        unblock();
        MPayInfo info = new MPayInfo();
        info.setProductId("p1");
        info.setProductName("钻石");
        info.setDmoney(money);
        Result r = new Result();
        api.pay(activity, info, r);
        return r;
    }

    private void verify(int years) throws Exception {
        // BASIC_ISO_DATE gives eight digits yyyyMMdd. With the 6-digit prefix and the 4-digit
        // suffix, the ID has 18 characters and a birth date exactly years ago.
        String born = LocalDate.now().minusYears(years).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(200, HttpManager.request(activity, "user/real_name",
                Map.of("name", "张三", "id_card", "110101" + born + "0012")).getCode());
    }

    private View dv(Dialog d, String id) {
        return d.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private IntentForResult payScreen() {
        // An array, so the lambda can store the screen it finds.
        IntentForResult[] s = {null};
        waitFor(() -> {
            // Drains every started screen and keeps the last one with code 33, so any other screen
            // started along the way is thrown away.
            for (IntentForResult n; (n = nextScreen()) != null; ) if (n.requestCode == 33) s[0] = n;
            return s[0] != null;
        });
        return s[0];
    }

    /** Runs the pay center screen with the given button (order marked paid first if paid) and hands its result to the game. */
    private String finish(Result r, String button, boolean paid) {
        IntentForResult started = payScreen();
        String url = started.intent.getStringExtra(XYPayActivity.PARAM_URL);
        assertTrue(url, url.startsWith(ApiUrl.XY_PAY_CENTER + "?"));
        // Keeps only the m_order_no value: "...?a=1&m_order_no=N5&b=2" gives "N5". Without that
        // parameter, the whole URL is returned and markPaid is then expected to fail.
        String no = url.replaceAll(".*m_order_no=([^&]*).*", "$1");
        if (paid) assertTrue(server.markPaid(no));
        // Builds the pay screen from the same intent the SDK started it with.
        XYPayActivity screen = Robolectric.buildActivity(XYPayActivity.class, started.intent).setup().get();
        view(screen, button).performClick();
        deliver(started, screen);
        waitFor(() -> r.calls > 0);
        return no;
    }

    /** A verified adult pays through the pay center: paid -> success (AppLog told), unpaid -> 201, cancel -> 202, no result message -> 203. */
    @Test
    public void payThroughPayCenter() throws Exception {
        eventsOn();
        initSdk();
        loginNewUser();
        verify(30);
        Result r = pay(6);
        finish(r, "xy_btn_pay_done", true);
        assertEquals(r.msg, "支付成功", r.bundle.getString("msg"));
        // The purchase event is logged because eventsOn ran before init.
        assertTrue(appLogSaid("purchase type=gold name=钻石 id=p1 num=1 channel=xingyou currency=¥ success=true amount=6"));
        r = pay(6);
        finish(r, "xy_btn_pay_done", false);
        assertEquals("201 订单未支付", r.code + " " + r.msg);
        r = pay(6);
        finish(r, "xy_btn_pay_cancel", false);
        assertEquals(202, (int) r.code);
        // A failed pay reports to its listener exactly once.
        assertEquals(1, r.calls);
        r = pay(6);
        payScreen();
        // An empty result intent, with no result message, gives 203.
        api.onActivityResult(33, 33, new Intent());
        assertEquals(203, (int) r.code);
    }

    /** No login -> toast only; unverified or minor over the limit -> notice + 203; money 0 -> 203 金额错误. */
    @Test
    public void payRefusals() throws Exception {
        initSdk();
        Result none = pay(6);
        idle();
        // Without a login, the listener is not called at all; only the toast appears.
        assertEquals(0, none.calls);
        assertEquals("请登录之后再发起支付", ShadowToast.getTextOfLatestToast());
        loginNewUser();
        Result r = pay(6);
        waitFor(() -> r.calls > 0 && ShadowDialog.getLatestDialog() != null);
        // An unverified player is refused with 203, and a notice dialog whose tv_dialog_ok button
        // is visible is shown.
        assertEquals("203 支付受到限制", r.code + " " + r.msg);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dv(d, "tv_dialog_ok").getVisibility());
        // Verifies a 10-year-old, so the pay of 100 below is a minor over the limit. It gets a
        // different dialog, with tv_dialog_queding.
        verify(10);
        Result m = pay(100);
        waitFor(() -> m.calls > 0 && ShadowDialog.getLatestDialog() != d);
        assertEquals("203 支付受到限制", m.code + " " + m.msg);
        assertEquals(View.VISIBLE, dv(ShadowDialog.getLatestDialog(), "tv_dialog_queding").getVisibility());
        // An amount of 0 is refused with 203 and a toast.
        Result z = pay(0);
        waitFor(() -> z.calls > 0);
        assertEquals("203 金额错误", z.code + " " + z.msg);
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
    }

    /** pay_state "false": no limit check for an unverified player; a second pay in flight is ignored. */
    @Test
    public void payStateOffAndSecondPayIgnored() throws Exception {
        // With pay_state "false", the unverified player reaches the pay center without a limit
        // check.
        server.setSetting("pay_state", "false");
        initSdk();
        loginNewUser();
        Result r = pay(6);
        // Started while the first pay is still open, so it is ignored and its listener is never
        // called.
        Result second = pay(6);
        String no = finish(r, "xy_btn_pay_cancel", false);
        assertEquals(202, (int) r.code);
        Result again = pay(6);
        // The next pay gets a new order number.
        assertNotEquals(no, finish(again, "xy_btn_pay_cancel", false));
        // The ignored pay left no extra screen behind.
        assertNull(nextScreen());
        assertEquals(0, second.calls);
        assertEquals(1, r.calls);
    }

    /**
     * A fresh list for each test, shared by every ad call within that test.
     */
    private final List<String> events = new ArrayList<>();

    private void ad(String id, String type, String isLoad) throws Exception {
        unblock();
        // The size before the call. When type is not null, the helper waits for at least one new
        // event. A null type expects no callback, only the login toast.
        int n = events.size();
        api.Advertising(activity, id, type, isLoad, new XYAdResultListener() {
            public void onAdLoadFail(int t) { events.add("loadFail" + t); }
            public void onAdLoadSuccess(int t) { events.add("load" + t); }
            public void onAdClicked(int t) { events.add("click" + t); }
            public void onAdShow(int t) { events.add("show" + t); }
            public void onAdClose(int t) { events.add("close" + t); }
            public void onAdLeave(int t) { events.add("leave" + t); }
            public void onAdFail(int t) { events.add("adFail" + t); }
            public void onRewarded() { events.add("reward"); }
            public void onFail(int c, String m) { events.add(c + m); }
        });
        idle();
        if (type != null) waitFor(() -> events.size() > n);
    }

    /** Ads: shown as a dialog and closed by its button or onBannerClose; preload; unknown; not logged in; failed request. */
    @Test
    public void advertising() throws Exception {
        initSdk();
        ad("1001", null, "0");
        assertEquals("请登录之后再请求广告", ShadowToast.getTextOfLatestToast());
        loginNewUser();
        ad("1001", "1", "0");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("横幅广告", shadowOf(d).getTitle());
        // The positive button closes the banner ad, which adds close1.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ad("1002", "2", "0");
        assertEquals("激励视频广告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // onBannerClose closes the rewarded ad after its reward, which adds close2.
        api.onBannerClose();
        idle();
        // isLoad "1" preloads only, so just load1 is added and nothing is shown.
        ad("1001", "1", "1");
        // An unknown ad id fails with code 203.
        ad("9999", "1", "0");
        // With the server stopped, the request fails and the code starts with -1.
        server.stop();
        ad("1001", "1", "0");
        assertEquals(List.of("load1", "show1", "close1", "load2", "show2", "reward", "close2", "load1",
                "203广告不存在"), events.subList(0, 9));
        assertTrue(events.get(9).startsWith("-1"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
