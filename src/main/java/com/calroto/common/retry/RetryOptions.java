package com.calroto.common.retry;

/**
 * How a RetryableTask retries: exponential back-off from the initial delay up to the maximum
 * delay, for at most maxDuration ms in all (0 = no limit).
 */
public class RetryOptions {
    private final long initialDelay;
    private final long maxDelay;
    private final long maxDuration;

    RetryOptions(long initialDelay, long maxDelay, long maxDuration) {
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.maxDuration = maxDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    /**
     * The delay before retry number attempt (1 for the first retry).
     */
    public long delayFor(int attempt) {
        long delay = initialDelay;
        for (int i = 1; i < attempt && delay < maxDelay; i++) {
            delay *= 2;
        }
        return Math.min(delay, maxDelay);
    }

    public static class Builder {
        private long initialDelay = 500;
        private long maxDelay = 30000;
        private long maxDuration = 0;

        public Builder setMaxDuration(long maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public RetryOptions build() {
            return new RetryOptions(initialDelay, maxDelay, maxDuration);
        }
    }
}
