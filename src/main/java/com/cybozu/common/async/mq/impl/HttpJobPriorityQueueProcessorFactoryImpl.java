/*
 * Builds HTTP job processors that share one semaphore. Each processor gets its own thread limit,
 * derived from the job name and a default. Each also receives the semaphore passed to this
 * factory, so every processor created here draws from the same shared pool of permits. The Seasar
 * container then injects each processor's dependencies.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.http.HttpJobUtil;
import com.cybozu.common.async.mq.QueueProcessor;
import com.cybozu.common.async.mq.QueueProcessorFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;

import java.util.concurrent.Semaphore;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Binding;

public class HttpJobPriorityQueueProcessorFactoryImpl extends QueueProcessorFactory {
    @Binding
    private S2Container s2Container;

    @VisibleForTesting
    private int maxThreadCount;

    /**
     * HTTPジョブ間で共有するセマフォ
     */
    @VisibleForTesting
    private Semaphore sharedSemaphore;

    public HttpJobPriorityQueueProcessorFactoryImpl(String jobName, int defaultMaxThreadCount,
            Semaphore semaphore) {
        // Resolves the thread limit from the job name through HttpJobUtil, passing
        // defaultMaxThreadCount as its fallback argument.
        this(HttpJobUtil.jobNameToMaxThreads(jobName, defaultMaxThreadCount), semaphore);
    }

    private HttpJobPriorityQueueProcessorFactoryImpl(int maxThreadCount, Semaphore semaphore) {
        this.maxThreadCount = maxThreadCount;
        this.sharedSemaphore = semaphore;
    }

    @Override
    public QueueProcessor create() {
        final int capacity = Optional.fromNullable(getCapacity())
                .or(QueueProcessor.DEFAULT_CAPACITY);
        final PriorityQueueProcessorImpl processor = new HttpJobPriorityQueueProcessorImpl(capacity, this.sharedSemaphore);
        // Set before the processor's init(), which sizes its own semaphore from this value.
        processor.setMaxThreadCount(maxThreadCount);
        // Names PriorityQueueProcessorImpl as the component class, so the container wires the
        // subclass as its parent type.
        s2Container.injectDependency(processor, PriorityQueueProcessorImpl.class);
        return processor;
    }

    public void setS2Container(S2Container s2Container) {
        this.s2Container = s2Container;
    }

    public S2Container getS2Container() {
        return s2Container;
    }

    /**
     * JUnit用に用意したgetter。他では使わない
     */
    int getMaxThreadCount() {
        return maxThreadCount;
    }

    /**
     * JUnit用に用意したgetter。他では使わない
     */
    Semaphore getSharedSemaphore() {
        return sharedSemaphore;
    }
}
