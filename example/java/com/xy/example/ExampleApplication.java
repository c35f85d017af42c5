package com.xy.example;

import android.app.Application;
import android.content.Context;

/** The example game's Application: hands the SDK its start-up calls. */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ExampleGame.API.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ExampleGame.API.initApp(this);
    }
}
