/*
 * A queue entry built through a Builder, with fixed id, job name, times and message, and a mutable
 * done flag and ticket. create(QueueEntity) and toEntity convert between this record and the
 * persisted entity, passing timestamps through DateTimeUtil and SQLUtil.
 */
package com.cybozu.common.async.mq;

import com.cybozu.common.async.JobEntry;
import com.cybozu.common.core.util.DateTimeUtil;
import com.cybozu.common.db.sql.SQLUtil;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class QueueRecord implements JobEntry {

    /**
     * Null unless the builder received an id, as with records made by create(jobName, message).
     */
    private final Long id;
    private final String jobName;
    private final DateTime createTime;
    private final DateTime publishTime;
    private final String message;
    /**
     * Only done and ticket can change after construction, through their setters.
     */
    private boolean done;
    private DequeueTicket ticket;

    public static class Builder {

        private final String jobName;
        private Long id;
        private DateTime createTime;
        private DateTime publishTime;
        private String message;

        /**
         * Validate.notEmpty throws IllegalArgumentException on a null or empty name, so every
         * record has a non-empty job name.
         */
        private Builder(String jobName) {
            Validate.notEmpty(jobName);
            this.jobName = jobName;
        }

        public Builder setId(Long id) {
            this.id = id;
            return this;
        }

        public Builder setCreateTime(DateTime createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setPublishTime(DateTime publishTime) {
            this.publishTime = publishTime;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public QueueRecord build() {
            return new QueueRecord(this);
        }
    }

    private QueueRecord(Builder builder) {
        this.id = builder.id;
        this.jobName = builder.jobName;
        // With no create time given, it defaults to the current instant.
        this.createTime = (builder.createTime == null) ? new DateTime() : builder.createTime;
        // Defaults to the create time, so publishTime is never null; a builder given neither time
        // yields the same instant for both.
        this.publishTime = (builder.publishTime == null) ? createTime : builder.publishTime;
        this.message = builder.message;
    }

    public static Builder newBuilder(String jobName) {
        return new Builder(jobName);
    }

    /**
     * Yields a record with a null id and both times set to the current instant.
     */
    public static QueueRecord create(String jobName, String message) {
        return newBuilder(jobName).setMessage(message).build();
    }

    /**
     * Timestamps pass through DateTimeUtil, and any null result falls back to the constructor
     * defaults.
     */
    public static QueueRecord create(QueueEntity entity) {
        return newBuilder(entity.getJobName()).setId(entity.getId()).setMessage(entity.getMessage())
                .setCreateTime(DateTimeUtil.fromTimestamp(entity.getCreateTime()))
                .setPublishTime(DateTimeUtil.fromTimestamp(entity.getPublishTime())).build();
    }

    /**
     * The done flag and the ticket are not carried into the entity.
     */
    public QueueEntity toEntity() {
        QueueEntity entity = new QueueEntity();
        entity.setId(id);
        entity.setJobName(jobName);
        entity.setMessage(message);
        entity.setCreateTime(SQLUtil.convertSQLTimestamp(createTime));
        entity.setPublishTime(SQLUtil.convertSQLTimestamp(publishTime));
        return entity;
    }

    @Override
    public String toString() {
        // Leaves out publishTime and message.
        return new ToStringBuilder(this).append("id", id).append("jobName", jobName)
                .append("ctime", createTime).append("done", done).toString();
    }

    public Long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public DateTime getCreateTime() {
        return createTime;
    }

    public DateTime getPublishTime() {
        return publishTime;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDone() {
        return done;
    }

    public DequeueTicket getTicket() {
        return ticket;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setTicket(DequeueTicket ticket) {
        this.ticket = ticket;
    }
}
