/*
 * Robolectric tests of the SDK's start-up path, run against the test server from SdkTestBase. They
 * cover initApp, attachBaseContext, initSDK with its privacy dialog, permission requests and
 * settings return, and deviceInit with its retries. Outcomes are read from SharedPreferences, the
 * XYSDK log tag, the shadow activity's last permission request, the latest AlertDialog and a
 * Result listener that counts calls. The flowed() probe reads and then clears BaseXYGameApi's
 * private gameConfig, so each call reports only whether init went on since the previous call.
 */
package com.xy.sdk.mysdk.api;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.mysdk.api.gamesdk.GameSDK;
import com.xy.sdk.mysdk.model.SDKConstant;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.init.SDKDataConfig;
import com.xy.sdk.mysdk.module.init.MSDKInitManager;
import com.xy.sdk.mysdk.module.xypermissions.PermissionsManager;
import com.xy.sdk.track.XYEventManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

public class InitTest extends SdkTestBase {
    /**
     * Three-entry results for onRequestPermissionsResult: -1 is PackageManager.PERMISSION_DENIED
     * and 0 is PERMISSION_GRANTED, so NO refuses all three and OK grants all three.
     */
    static final int[] NO = {-1, -1, -1}, OK = {0, 0, 0};

    @After
    public void restoreAppkey() {
        // Runs after every test and loads the config under the demo key again, since some tests
        // load it with the keys "" or "wrong".
        MSDKInitManager.getInstance().getMultiConfig(app, "xy_demo_appkey");
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("xy_sdk_data", 0);
    }

    String logs() {
        return ShadowLog.getLogsForTag("XYSDK").toString();
    }

    Object req() {
        // Tests compare this object by identity: getting the same object back means no new
        // permission request was made since it was read.
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * getDeclaredField finds only fields declared on c itself; setAccessible opens private ones to
     * the test.
     */
    static Field fld(Class<?> c, String n) throws Exception {
        Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    boolean flowed() throws Exception {
        Field f = fld(BaseXYGameApi.class, "gameConfig");
        // Reading and then nulling means a second flowed() in a row returns false unless init ran
        // again in between.
        Object g = f.get(api);
        f.set(api, null);
        return g != null;
    }

    static void click(int button) {
        // idle() follows the click so that work the click started has run before the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    void perms(int[] results) {
        api.onRequestPermissionsResult(100, PERMS, results);
    }

    /** initApp reads the config, logs the absent hooks, stores an empty OAID and starts event reports. */
    @Test
    public void initAppStoresOaidAndStartsEvents() throws Exception {
        // Clearing the event manager singleton makes initApp build a fresh one for this test.
        setStatic(XYEventManager.class, "instance", null);
        assertFalse(prefs().contains("oaid"));
        api.initApp(app);
        assertEquals(100, Platform.initParams.getUsesdk());
        assertTrue(logs(), logs().contains("XYEventApi 不存在，跳过 onApp") && logs().contains("XYChannelApp 不存在，跳过 initApp"));
        // The oaid key exists after initApp, while the MDID read back is the empty string.
        assertTrue(prefs().contains("oaid"));
        assertEquals("", SDKDataConfig.getMDID(app));
        api.enterGameInfo(new HashMap<>());
        // The enter-game event reaching the server shows that the event reporting started by
        // initApp is running.
        waitFor(() -> server.events().contains(SDKConstant.EVENT_ENTER_GAME));
    }

    /** attachBaseContext without the channel module only logs. */
    @Test
    public void attachBaseContextLogsAbsentChannel() {
        api.attachBaseContext(app, app);
        assertTrue(logs().contains("XYChannelApp 不存在，跳过 attachBaseContext"));
    }

    /** initSDK stores the IP, applies the server's switches, makes the platform and tells success. */
    @Test
    public void initSdkAppliesServerSwitches() {
        // Set to "true" first, so that reading "false" afterwards can only come from the server's
        // setting.
        ApiUrl.XY_ONLINE_STATE = "true";
        server.setSetting("online_state", "false");
        initSdk();
        assertEquals("false", ApiUrl.XY_ONLINE_STATE);
        assertEquals(server.baseUrl() + "pay/center", ApiUrl.XY_PAY_CENTER);
        assertTrue(BaseXYGameApi.sdkapi instanceof GameSDK);
        // The test server runs locally, so the stored outside IP is the loopback address.
        waitFor(() -> "127.0.0.1".equals(prefs().getString("out_ip", "")));
    }

    /** A server refusal reaches onFail; without a network the settings dialog opens Settings and closes the game. */
    @Test
    public void initSdkErrors() {
        // Permissions are granted up front so no permission flow comes between initSDK and its
        // result.
        grantPermissions();
        Result r = new Result();
        api.initSDK(activity, "wrong", r);
        waitFor(() -> r.calls > 0);
        assertEquals(Integer.valueOf(401), r.code);
        // With no active network, the second initSDK shows the network dialog instead of calling
        // the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        api.initSDK(activity, "", r);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开启网络服务", shadowOf(d).getTitle().toString());
        click(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        // Still 1, because the no-network path ends by opening Settings and finishing the activity
        // without another listener call.
        assertEquals(1, r.calls);
    }

    /** Privacy dialog: decline stops; agree asks on the first run, later only 30 min after a refusal. */
    @Test
    public void privacyDialogBranches() throws Exception {
        api.initApp(app);
        // A refusal time of now puts the 30-minute wait in force for the calls that follow.
        SDKDataConfig.putTM(app, System.currentTimeMillis());
        Result r = new Result();
        api.initSDK(activity, "", r);
        // Declining privacy leaves no permission request and no init.
        click(BUTTON_NEGATIVE);
        assertNull(req());
        assertFalse(flowed());
        api.initSDK(activity, "", r);
        // The first agreement marks the first run and asks for permissions, PERMS[0] among them,
        // while init waits for the answer.
        click(BUTTON_POSITIVE);
        assertTrue(SDKDataConfig.getFirst(app));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(PERMS[0]));
        assertFalse(flowed());
        Object last = req();
        // Agreeing again within the 30 minutes makes no new request, so init goes on at once and
        // the listener gets a bundle.
        api.initSDK(activity, "", r);
        click(BUTTON_POSITIVE);
        assertSame(last, req());
        assertTrue(flowed());
        waitFor(() -> r.calls > 0);
        assertNotNull(r.bundle);
        // 31 * 60 * 1000 = 1,860,000 ms, just past the 30-minute window of 1,800,000 ms, so
        // agreement asks again and init waits.
        SDKDataConfig.putTM(app, System.currentTimeMillis() - 31 * 60 * 1000);
        api.initSDK(activity, "", r);
        click(BUTTON_POSITIVE);
        assertNotSame(last, req());
        assertFalse(flowed());
    }

    /** Permission results: granted or refused, init goes on; force mode asks again 5 times first. */
    @Test
    public void permissionResults() throws Exception {
        api.initApp(app);
        Result r = new Result();
        api.initSDK(activity, "", r);
        // A refusal stamps the refusal time and still lets init go on, giving the first listener
        // call.
        perms(NO);
        assertTrue(SDKDataConfig.getTM(app) > 0);
        waitFor(() -> r.calls == 1);
        assertNotNull(r.bundle);
        grantPermissions();
        perms(OK);
        assertTrue(flowed());
        waitFor(() -> r.calls == 2);
        // Permissions are denied, the refusal time is reset to 0 and isForce '1' is put into the
        // permissions manager's params, which drives force mode.
        shadowOf(app).denyPermissions(PERMS);
        SDKDataConfig.putTM(app, 0);
        PermissionsManager pm = (PermissionsManager) fld(BaseXYGameApi.class, "permissionsManager").get(api);
        pm.mInitParams = new InitParams(new JSONObject("{usesdk:100,isForce:'1'}"));
        // Each of the first 5 refusals makes a new request and holds init back.
        for (int i = 0; i < 5; i++) {
            Object last = req();
            perms(NO);
            assertNotSame(last, req());
            assertFalse(flowed());
        }
        // The 6th refusal makes no new request; init goes on and the refusal time is stamped,
        // giving the third call.
        Object last = req();
        perms(NO);
        assertSame(last, req());
        assertTrue(flowed());
        assertTrue(SDKDataConfig.getTM(app) > 0);
        waitFor(() -> r.calls == 3);
    }

    /** Back from the settings screen with permissions granted, init goes on once. */
    @Test
    public void settingsReturnInitsOnce() throws Exception {
        api.initApp(app);
        Result r = new Result();
        api.initSDK(activity, "", r);
        // 3003 is the request code of the settings screen; returning from it without grants does
        // nothing.
        api.onActivityResult(3003, 0, null);
        assertFalse(flowed());
        grantPermissions();
        api.onActivityResult(3003, 0, null);
        assertTrue(flowed());
        waitFor(() -> r.calls > 0);
        assertNotNull(r.bundle);
        // A third return after init has already gone on does not start it again.
        api.onActivityResult(3003, 0, null);
        assertFalse(flowed());
    }

    /** deviceInit tells the listener once on 200, and once with onFail after 1 + 3 failed tries. */
    @Test
    public void deviceInitTellsOnce() {
        InitParams p = MSDKInitManager.getInstance().getMultiConfig(app, "");
        api.setContext(activity);
        Result r = new Result();
        api.deviceInit(p, r);
        waitFor(() -> r.calls > 0);
        assertNotNull(r.bundle);
        assertTrue(server.devices().contains(SDKDataConfig.getDeviceID(app)));
        // With the server stopped, a fresh TestGame's deviceInit fails on every try.
        server.stop();
        TestGame g = new TestGame();
        g.setContext(activity);
        Result f = new Result();
        g.deviceInit(p, f);
        waitFor(() -> f.calls > 0);
        // devInitTime 4 = 1 first try + 3 retries, after which onFail gets code -1.
        assertEquals(4, g.devInitTime);
        assertEquals(Integer.valueOf(-1), f.code);
        // Each count was already above 0, so a total of 2 means each listener was told exactly
        // once.
        assertEquals(2, f.calls + r.calls);
    }
}
