package com.cybozu.common.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs a warning when the time since reset() is over a threshold. One instance is shared by the
 * threads of its owner, so the start time is kept per thread.
 */
public class SlowLogger {

    private final Logger log;
    private final long threshold;
    /**
     * Per thread, so reset and warn pairs on different threads of one instance do not mix their
     * start times.
     */
    private final ThreadLocal<Long> start = new ThreadLocal<Long>();

    /**
     * @param clazz the class whose logger writes the warning
     * @param threshold milliseconds
     */
    public SlowLogger(Class<?> clazz, long threshold) {
        this.log = LoggerFactory.getLogger(clazz);
        this.threshold = threshold;
    }

    public void reset() {
        start.set(System.currentTimeMillis());
    }

    public void warn(String message) {
        Long begin = start.get();
        // warn without an earlier reset on this thread logs nothing.
        if (begin == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - begin;
        // Strictly over the threshold: with 100, 100 ms is quiet and 101 ms warns. The start is
        // not cleared, so a second warn still measures from the same reset.
        if (threshold < elapsed) {
            log.warn("slow " + elapsed + "ms - " + message);
        }
    }
}
