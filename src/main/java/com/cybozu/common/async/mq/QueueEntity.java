/*
 * Holds one queue row as a plain bean whose fields all start as null and are filled by setters;
 * nothing here checks or converts a value.
 */
package com.cybozu.common.async.mq;

import java.sql.Timestamp;

/**
 * A row of the _queue table.
 */
public class QueueEntity {

    /**
     * Boxed, so it can stay null until a value is set.
     */
    private Long id;
    private String jobName;
    private String message;
    /**
     * Kept as JDBC timestamps; DateTimeUtil.fromTimestamp turns one into a Joda DateTime and maps
     * null to null.
     */
    private Timestamp createTime;
    private Timestamp publishTime;

    public Long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public String getMessage() {
        return message;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Timestamp getPublishTime() {
        return publishTime;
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

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public void setPublishTime(Timestamp publishTime) {
        this.publishTime = publishTime;
    }
}
