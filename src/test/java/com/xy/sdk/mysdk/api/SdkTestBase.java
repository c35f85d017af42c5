package com.xy.sdk.mysdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xy.sdk.http.api.ApiUrl;
import com.xy.sdk.mysdk.api.callback.XYResultListener;
import com.xy.sdk.mysdk.model.XYConstant;
import com.xy.sdk.mysdk.model.init.InitEvent;
import com.xy.sdk.mysdk.module.init.MSDKInitManager;
import com.xy.sdk.mysdk.module.xypermissions.PermissionsManager;
import com.xy.stub.XYStubServer;
import com.zalbetix.sdk.api.ui.XYBaseImpl;
import com.zalbetix.sdk.ui.XYYXActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared set-up: a fresh stand-in server, the game's facade, a game activity and clean SDK state. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected XYStubServer server;
    protected TestGame api;
    protected Activity activity;
    protected Application app;

    /** The game's own facade; usesdk 100 never asks it for a platform. */
    public static class TestGame extends BaseXYGameApi {
        @Override
        public XYGameSDKInterface getPlatform(Context context, XYResultListener listener) {
            return null;
        }
    }

    /** Records what a listener was told. */
    public static class Result implements XYResultListener {
        public Bundle bundle;
        public Integer code;
        public String msg;
        public int calls;

        @Override
        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
            calls++;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
            this.msg = msg;
            calls++;
        }
    }

    @Before
    public void setUpSdk() throws Exception {
        server = new XYStubServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        MSDKInitManager.getInstance().getGameConfig(app, null);
        ApiUrl.BASE_URL = server.baseUrl();
        BaseXYGameApi.sdkapi = null;
        Platform.isFirstGame = 0;
        Platform.enterGame = true;
        Platform.fatigueHeartState = false;
        Platform.isOaid = true;
        Platform.initParams = null;
        Platform.initEvent = null;
        XYConstant.ENTER_GAME = false;
        setStatic(XYBaseImpl.class, "instance", null);
        setStatic(PermissionsManager.class, "firstSettingsReturn", true);
        setStatic(PermissionsManager.class, "firstGrant", true);
        api = new TestGame();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownServer() {
        server.stop();
    }

    /** Lifts the facade's 500 ms quick-click guard. */
    protected void unblock() {
        try {
            Field f = BaseXYGameApi.class.getDeclaredField("clickTime");
            f.setAccessible(true);
            f.set(api, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until cond holds, for at most 10 s (replies come from other threads). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the event module on (isEvent "1"); takes effect when initApp runs next. */
    protected static void eventsOn() throws Exception {
        Platform.initEvent = new InitEvent(new JSONObject("{\"isEvent\":\"1\",\"eventAppid\":\"9\"}"));
    }

    /** Whether the AppLog stand-in wrote a line containing text (through TTManager's logger). */
    protected static boolean appLogSaid(String text) {
        return ShadowLog.getLogsForTag("TTReport").stream().anyMatch(l -> l.msg.contains(text));
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(PERMS);
    }

    /** initApp and initSDK as a game calls them, with permissions granted; waits for success. */
    protected Result initSdk() {
        grantPermissions();
        api.initApp(app);
        Result init = new Result();
        api.initSDK(activity, "", init);
        waitFor(() -> init.calls > 0);
        assertTrue("init failed: " + init.msg, init.bundle != null);
        return init;
    }

    /** The SDK screen that the game activity started last, built as the host would; null if none. */
    protected ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected static XYYXActivity open(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(XYYXActivity.class, started.intent).setup().get();
    }

    protected static View view(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    protected static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Hands a finished screen's result back to the game, as the host does. */
    protected void deliver(ShadowActivity.IntentForResult started, Activity screen) {
        waitFor(screen::isFinishing);
        api.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Logs in through the login screen with a new account made on the quick-account form. */
    protected Result loginNewUser() {
        unblock();
        Result login = new Result();
        api.login(activity, login);
        idle();
        ShadowActivity.IntentForResult started = nextScreen();
        XYYXActivity screen = open(started);
        view(screen, "xy_tv_quick").performClick();
        view(screen, "xy_btn_register").performClick();
        deliver(started, screen);
        waitFor(() -> login.calls > 0);
        return login;
    }
}
