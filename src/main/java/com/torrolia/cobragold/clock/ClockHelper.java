/*
 * Keeps one self-reposting Runnable on a main-thread Handler, so ticks continue until stop removes
 * it.
 */
package com.torrolia.cobragold.clock;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;

/**
 * Drives a clock display: calls onTick with the current time at start and then every second on the
 * main thread, until stop(), which reports onIdle once.
 */
public class ClockHelper {
    public interface ClockCallback {
        void onTick(Time time);
        void onIdle(Time time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClockCallback callback;
    /**
     * Reposts itself after each tick, so the spacing is one second plus the time onTick takes.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callback.onTick(now());
            handler.postDelayed(this, 1000);
        }
    };

    public ClockHelper(Activity activity) {
    }

    public void start(ClockCallback callback) {
        this.callback = callback;
        // Removing first keeps a repeated start from running two loops; the first tick then runs
        // at once on the caller's thread.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        // A stop before any start has no callback and reports nothing.
        if (callback != null) {
            callback.onIdle(now());
        }
    }

    private static Time now() {
        Time time = new Time();
        time.setToNow();
        return time;
    }
}
