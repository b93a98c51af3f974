package com.calroto.sdk.internal.utils.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs run() once after a delay in seconds, unless cancelled first. Scheduling again replaces the
 * pending run.
 */
public abstract class Oneshot implements Runnable {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    public Oneshot(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public synchronized void schedule(long delaySeconds) {
        cancel();
        future = executor.schedule(this, delaySeconds, TimeUnit.SECONDS);
    }

    public synchronized void cancel() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }
}
