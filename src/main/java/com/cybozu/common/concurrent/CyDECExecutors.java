/*
 * Builds JDK thread pools whose threads carry a caller-given name prefix, so their work can be
 * told apart in thread dumps and logs; both factories share one naming helper.
 */
package com.cybozu.common.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executors whose threads are named prefix-N.
 */
public final class CyDECExecutors {

    private CyDECExecutors() {
        throw new AssertionError();
    }

    public static ExecutorService newFixedThreadPool(int nThreads, String prefix) {
        return Executors.newFixedThreadPool(nThreads, threadFactory(prefix));
    }

    public static ExecutorService newCachedThreadPool(String prefix) {
        return Executors.newCachedThreadPool(threadFactory(prefix));
    }

    private static ThreadFactory threadFactory(String prefix) {
        // Guava fills %d from a counter per factory that starts at 0, so prefix "job" gives job-0,
        // job-1 and so on.
        return new ThreadFactoryBuilder().setNameFormat(prefix + "-%d").build();
    }
}
