/*
 * Abstract factory for queue processors with an optional capacity, which is null until it is set.
 */
package com.cybozu.common.async.mq;

public abstract class QueueProcessorFactory {

    private Integer capacity;

    public abstract QueueProcessor create();

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }
}
