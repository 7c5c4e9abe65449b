/*
 * Builds PriorityQueueProcessorImpl instances. create() applies this factory's capacity and thread
 * limit, or the processor defaults when either is null, then lets the Seasar container inject the
 * processor's dependencies.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.QueueProcessor;
import com.cybozu.common.async.mq.QueueProcessorFactory;
import com.google.common.base.Optional;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Binding;

public class PriorityQueueProcessorFactoryImpl extends QueueProcessorFactory {
    @Binding
    private S2Container s2Container;

    /**
     * Null unless configured, in which case create() falls back to MAX_THREAD_COUNT, so the
     * processor runs one job at a time.
     */
    private Integer maxThreadCount;

    @Override
    public QueueProcessor create() {
        final int capacity = Optional.fromNullable(getCapacity())
                .or(QueueProcessor.DEFAULT_CAPACITY);
        final int maxThreads = Optional.fromNullable(getMaxThreadCount())
                .or(PriorityQueueProcessorImpl.MAX_THREAD_COUNT);
        final PriorityQueueProcessorImpl processor = new PriorityQueueProcessorImpl(capacity);
        // Set before the processor's init(), which sizes its permit semaphore from this value.
        processor.setMaxThreadCount(maxThreads);
        s2Container.injectDependency(processor);
        return processor;
    }

    public S2Container getS2Container() {
        return s2Container;
    }

    public Integer getMaxThreadCount() {
        return maxThreadCount;
    }

    public void setS2Container(S2Container s2Container) {
        this.s2Container = s2Container;
    }

    public void setMaxThreadCount(Integer maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }
}
