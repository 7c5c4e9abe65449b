package com.cybozu.common.async.impl;

import com.cybozu.common.async.JobEntry;

/**
 * A job to run: its queue row id (null when it did not come from the queue), name and message.
 */
public class JobEntryImpl implements JobEntry {

    /**
     * Boxed so that null can mark a job that did not come from the queue.
     */
    private Long id;

    private String jobName;

    private String message;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
