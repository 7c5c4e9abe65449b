/*
 * Mutable bean for one dequeue unit: an id, the job names it covers, and an optional capacity and
 * interval.
 */
package com.cybozu.common.async.mq;

import java.util.Collection;

public class DequeueUnit {

    private String id;
    private Collection<String> jobNames;
    /**
     * Boxed types let capacity and interval stay null when they are not configured; unboxing a
     * null value throws NullPointerException.
     */
    private Integer capacity;
    private Long interval;

    public String getId() {
        return id;
    }

    public Collection<String> getJobNames() {
        return jobNames;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public Long getInterval() {
        return interval;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJobNames(Collection<String> jobNames) {
        this.jobNames = jobNames;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }
}
