/*
 * A single shared instance counts down on the main looper's Handler. start posts the tick after
 * the remaining time, stop saves what is left, and the tick resets the countdown to the full
 * interval. The tick doesn't reschedule itself, so each heartbeat needs another start.
 */
package com.xy.sdk.mysdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The anti-addiction heartbeat on the main looper: once started, it calls timeOver after the
 * interval; stop pauses it and keeps the time left, destroy resets it.
 */
public class TimerUtil {

    public interface TimeOverCallback {
        void timeOver();
    }

    private static TimerUtil instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeOverCallback callback;
    private long intervalMs, leftMs, startedAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            running = false;
            leftMs = intervalMs;
            LogUtil.d("TimerUtil--->timeOver");
            if (callback != null) callback.timeOver();
        }
    };

    public static synchronized TimerUtil getInstance() {
        if (instance == null) instance = new TimerUtil();
        return instance;
    }

    public void init(Context context, int heartTime, TimeOverCallback callback) {
        this.callback = callback;
        // Sets the callback first and then resets, dropping any pending tick.
        destroy(heartTime);
    }

    public void start() {
        if (running || callback == null) return;
        running = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(tick, leftMs);
    }

    public void stop() {
        if (!running) return;
        handler.removeCallbacks(tick);
        running = false;
        // With a 60 s interval stopped 25 s after start, leftMs becomes 35000, so the next start
        // fires after 35 s; it never goes below 0.
        leftMs = Math.max(0, leftMs - (SystemClock.uptimeMillis() - startedAt));
    }

    public void destroy(int heartTime) {
        handler.removeCallbacks(tick);
        running = false;
        // Multiplying by 1000L keeps the product in long range.
        intervalMs = heartTime * 1000L;
        leftMs = intervalMs;
    }
}
