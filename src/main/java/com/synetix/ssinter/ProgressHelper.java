/*
 * Repeats a tick on the main looper: start() queues the first run one interval later, and each
 * run() calls the tick and then requeues itself until stop() removes it.
 */
package com.synetix.ssinter;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the given runnable on the main thread about every 500 ms between start() and stop().
 */
public class ProgressHelper implements Runnable {
    private static final long INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public ProgressHelper(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        // Removing pending runs first keeps a second start() from running two chains at once.
        handler.removeCallbacks(this);
        handler.postDelayed(this, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        tick.run();
        handler.postDelayed(this, INTERVAL_MS);
    }
}
