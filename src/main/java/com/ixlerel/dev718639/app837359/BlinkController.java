/*
 * Repeats a caller's Runnable on the main looper: start() posts a loop that posts itself again,
 * and stop() clears the flag and removes the pending post, so ticks cease until the next start().
 */
package com.ixlerel.dev718639.app837359;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second from start() until stop(), the first one at
 * once. The screens' tick shows and hides the current time while playback is paused.
 */
public class BlinkController {

    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    /**
     * Runs the tick first and only then schedules itself, so each tick comes 500 ms after the
     * previous one returned.
     */
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BlinkController(Runnable tick) {
        this.tick = tick;
    }

    /**
     * A start while it runs changes nothing, so the pace stays even.
     */
    public void start() {
        if (!running) {
            running = true;
            handler.post(loop);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(loop);
    }
}
