/*
 * Declares a job that accepts records through put and exposes a capacity and an acceptable flag
 * that can be switched atomically.
 */
package com.cybozu.common.async.mq;

import com.cybozu.common.async.Job;

public interface QueueProcessor extends Job {

    /**
     * Default number of records a processor's internal queue holds.
     */
    static final int DEFAULT_CAPACITY = 1024;

    void put(QueueRecord record) throws InterruptedException;

    int getCapacity();

    boolean isAcceptable();

    boolean compareAndSetAcceptable(boolean expect, boolean update);
}
