/*
 * Drives the example game end to end under Robolectric: it starts an XYStubServer, creates
 * GameActivity, accepts the privacy dialog if one appeared, grants the permissions last requested
 * and feeds the result back, then waits for an activity started for result and builds it to print
 * its texts. Server replies come from background request threads and are posted to the main
 * looper. That is why the code drains the looper repeatedly while polling, rather than only once.
 * The server is stopped in the finally block, however the run ends.
 */
package com.xy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.stub.XYStubServer;
import com.zalbetix.sdk.ui.XYYXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Starts the example game with Robolectric as Android and the stand-in server on the config's
 * loopback port, doing only the host's and the player's part: agree to the privacy dialog, grant
 * the permissions the SDK asked for, start the screen the SDK opened. Prints the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // Port 18080 has to match the loopback port in the config asset's server_url, because
        // ApiUrl.BASE_URL is read from it.
        XYStubServer server = new XYStubServer(18080);
        server.start();
        try {
            // setup() runs create, start and resume, so GameActivity.onCreate already calls
            // initSDK here.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            idle();
            // This returns null when no dialog was shown; the whole consent and permission step is
            // then skipped.
            AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
            if (privacy != null) {
                privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                // Robolectric records the last requestPermissions call, so these are exactly the
                // permissions the SDK asked for after consent.
                String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
                shadowOf(game.getApplication()).grantPermissions(asked);
                // Every entry is PERMISSION_GRANTED, and the array has the same length as asked,
                // so the SDK sees a full grant.
                int[] granted = new int[asked.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                shadowOf(game).getNextStartedActivityForResult(); // the permission request, answered here
                // The result is delivered by hand, with the request code of that same recorded
                // request, and GameActivity passes it on to the SDK.
                game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked, granted);
            }
            ShadowActivity.IntentForResult started = null;
            // Polls for up to 10 seconds. Each round drains the main looper, sleeps 20 ms so
            // background replies can be posted, then checks for a newly started activity.
            for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
                idle();
                Thread.sleep(20);
                started = shadowOf(game).getNextStartedActivityForResult();
            }
            // Null here means the 10 seconds ran out with no activity started for result.
            if (started == null) {
                System.out.println("the SDK opened no screen");
                return;
            }
            // The screen is built from the recorded intent, so its extras reach XYYXActivity.
            Activity screen = Robolectric.buildActivity(XYYXActivity.class, started.intent).setup().get();
            StringBuilder text = new StringBuilder();
            // Walking from the decor view visits every view in the window.
            collect(screen.getWindow().getDecorView(), text);
            System.out.println("login screen:" + text);
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first: each TextView, including input fields, adds " [text]", or its hint when the
     * text is empty. For example, an empty field with hint "pwd" gives " [pwd]".
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // When the text is empty and there is no hint, shown is null and nothing is added.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) out.append(" [").append(shown).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
