/*
 * Runs attempts in a loop on the calling thread and ends the task through the context once, with
 * success, a reported failure, cancellation or running out of time. A throw is retried after a
 * back-off wait, unless the work first reported a failure or cleared the retryable flag.
 */
package com.calroto.common.tasks;

import com.calroto.common.retry.RetryOptions;

/**
 * A task whose work is tried again, with back-off, each time it throws, until it succeeds, reports
 * a failure, is made unretryable, is cancelled or runs past the options' maximum duration.
 */
public abstract class RetryableTask extends Task {
    private final RetryOptions options;
    private final TaskContext context;
    private final TaskCallback callback;
    private volatile boolean retryable = true;
    /**
     * This is never cleared, so once a failure is reported it ends the task as failed at the next
     * check, even if the work returned normally.
     */
    private volatile FailureEvent failure;

    protected RetryableTask(RetryOptions options, TaskContext context, TaskCallback callback, Object args) {
        super(args);
        this.options = options;
        this.context = context;
        this.callback = callback;
    }

    protected final void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    protected final void reportFailure(FailureEvent event) {
        this.failure = event;
    }

    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        int attempt = 0;
        while (true) {
            if (isCancelled()) {
                context.onFailure(TaskContext.REASON_CANCELLED, null);
                return;
            }
            Throwable error;
            try {
                runInBackground(getArgs());
                if (failure != null) {
                    context.onFailure(TaskContext.REASON_FAILED, failure.getCause());
                } else {
                    context.onSuccess();
                }
                return;
            } catch (Throwable e) {
                error = e;
            }
            if (failure != null || !retryable) {
                context.onFailure(TaskContext.REASON_FAILED, failure != null ? failure.getCause() : error);
                return;
            }
            attempt++;
            long delay = options.delayFor(attempt);
            // The wait is counted before it starts. With maxDuration 10000, 9800 ms already spent
            // and a delay of 500, the total of 10300 exceeds the limit, so the task ends now
            // without waiting.
            if (options.getMaxDuration() > 0 && System.currentTimeMillis() + delay - start > options.getMaxDuration()) {
                context.onFailure(TaskContext.REASON_TOO_MANY_RETRIES, error);
                return;
            }
            if (callback != null) {
                callback.onRetry(delay);
            }
            long until = System.currentTimeMillis() + delay;
            // Sleeping in slices of at most 50 ms lets a cancel cut the wait short, and the next
            // attempt's check then reports it as cancelled; an interrupt only ends one slice
            // early.
            while (!isCancelled() && System.currentTimeMillis() < until) {
                try {
                    Thread.sleep(Math.min(50, Math.max(1, until - System.currentTimeMillis())));
                } catch (InterruptedException ignored) {
                    // checked again in the loop
                }
            }
        }
    }
}
