/*
 * Computes the sleep in milliseconds before the next attempt: FIXED_RATE subtracts the last
 * attempt's duration from the interval, never going below zero; FIXED_DELAY waits the full
 * interval.
 */
package com.cybozu.common.async;

public enum RetryPolicy { // NOSONAR
    FIXED_RATE {
        @Override
        public long getSleepTime(long lastElapsedTime, long retryAfter) {
            return (retryAfter < lastElapsedTime) ? 0 : (retryAfter - lastElapsedTime);
        }
    },
    FIXED_DELAY {
        @Override
        public long getSleepTime(long lastElapsedTime, long retryAfter) {
            return retryAfter;
        }
    };

    // sleepTime in mills
    public abstract long getSleepTime(long lastElapsedTime, long retryAfter);
}
