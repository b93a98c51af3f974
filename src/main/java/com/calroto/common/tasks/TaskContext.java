package com.calroto.common.tasks;

/**
 * Told how a RetryableTask ended. Failure reasons: 1 = cancelled, 2 = too many retries, 3 = other
 * failure.
 */
public interface TaskContext {
    int REASON_CANCELLED = 1;
    int REASON_TOO_MANY_RETRIES = 2;
    int REASON_FAILED = 3;

    void onSuccess();

    void onFailure(int reason, Throwable th);
}
