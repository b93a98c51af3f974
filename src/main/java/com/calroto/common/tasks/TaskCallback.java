package com.calroto.common.tasks;

/**
 * Told before a RetryableTask waits to try again.
 */
public interface TaskCallback {
    void onRetry(long delayMs);
}
