/*
 * Builds BulkDeleteQueueProcessorImpl instances. create() takes the capacity and maximum pending
 * count from this factory's settings, or the processor defaults when a setting is null, then has
 * the Seasar container inject the new processor's dependencies before returning it.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.QueueProcessor;
import com.cybozu.common.async.mq.QueueProcessorFactory;
import com.google.common.base.Optional;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Binding;

public class BulkDeleteQueueProcessorFactoryImpl extends QueueProcessorFactory {

    @Binding
    private S2Container container;

    /**
     * Null unless configured, in which case create() falls back to DEFAULT_MAX_PENDING_COUNT,
     * which is 128.
     */
    private Integer maxPendingCount;

    @Override
    public QueueProcessor create() {
        final int capacity = Optional.fromNullable(getCapacity())
                .or(QueueProcessor.DEFAULT_CAPACITY);
        final int maxPendings = Optional.fromNullable(getMaxPendingCount())
                .or(BulkDeleteQueueProcessorImpl.DEFAULT_MAX_PENDING_COUNT);
        final BulkDeleteQueueProcessorImpl processor = new BulkDeleteQueueProcessorImpl(capacity);
        processor.setMaxPendingCount(maxPendings);
        container.injectDependency(processor);
        return processor;
    }

    public Integer getMaxPendingCount() {
        return maxPendingCount;
    }

    public void setMaxPendingCount(Integer maxPendingCount) {
        this.maxPendingCount = maxPendingCount;
    }
}
