/*
 * The example game's only activity. onCreate chains SDK init and login, with login started only
 * from init's success callback. Every other lifecycle, result and permission callback is passed on
 * to ExampleGame.API after the superclass call. Outcomes are only printed.
 */
package com.xy.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xy.sdk.mysdk.api.callback.XYResultListener;

/** The example game's screen: init the SDK, then log in; forwards what the SDK needs. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExampleGame.API.initSDK(this, "", new XYResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                System.out.println("init: success");
                // Nested in init's onSuccess, so login never starts before init has reported
                // success; a failed init stops with just a printed line.
                ExampleGame.API.login(GameActivity.this, new XYResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Reads "uname" from the success bundle; it prints null if the key is
                        // absent.
                        System.out.println("login: " + bundle.getString("uname"));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        System.out.println("login failed: " + code + " " + msg);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("init failed: " + code + " " + msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets screens the SDK opened for result get their answers back.
        ExampleGame.API.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ExampleLauncher delivers its granted permissions through this path.
        ExampleGame.API.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super, so the SDK sees the activity already resumed; onPause below keeps
        // the same order.
        ExampleGame.API.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExampleGame.API.onPause();
    }
}
