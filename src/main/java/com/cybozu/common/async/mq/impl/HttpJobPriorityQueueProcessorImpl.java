/*
 * Priority queue processor that needs two permits to start a job: one from a semaphore shared with
 * other processors and one from its own semaphore.
 */
package com.cybozu.common.async.mq.impl;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.Semaphore;

public class HttpJobPriorityQueueProcessorImpl extends PriorityQueueProcessorImpl {

    @VisibleForTesting
    private final Semaphore sharedSemaphore;

    public HttpJobPriorityQueueProcessorImpl(int capacity, Semaphore semaphore) {
        super(capacity);
        this.sharedSemaphore = semaphore;
    }

    /**
     * 共有セマフォのパーミットの取得とスレッドごとセマフォのパーミットの取得を行う
     */
    @Override
    protected void acquire() throws InterruptedException {
        // The shared permit is taken first and, in release(), given back last.
        this.sharedSemaphore.acquire();
        super.acquire();
    }

    /**
     * スレッドごとセマフォと共有セマフォそれぞれのパーミットを解放する
     */
    @Override
    protected void release() {
        super.release();
        this.sharedSemaphore.release();
    }

    /**
     * JUnit用に用意したgetter。他では使わない
     */
    Semaphore getSharedSemaphore() {
        return this.sharedSemaphore;
    }
}
