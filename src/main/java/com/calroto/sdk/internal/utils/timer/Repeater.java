package com.calroto.sdk.internal.utils.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs run() every period (ms) from start() until stop(). Starting again restarts the period.
 */
public abstract class Repeater implements Runnable {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    public Repeater(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public synchronized void start(long periodMs) {
        stop();
        future = executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    Repeater.this.run();
                } catch (RuntimeException e) {
                    // A failed run must not end the schedule.
                    e.printStackTrace();
                }
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }
}
