/*
 * Mutable bean for a failed-queue row. It holds its own id, the original queue entry's id, the job
 * name, the message and the creation time, plus the failure details (stack trace, thread name, job
 * id, error number, cause message) and an app name. It has no logic: each field starts null and
 * each setter stores its value as given.
 */
package com.cybozu.common.async.mq;

import java.sql.Timestamp;

public class SlashFailedQueueRecord {
    private Long id;
    private String appName;
    private Long queueId;
    private String message;
    private String jobName;
    /**
     * A java.sql.Timestamp, unlike QueueRecord, which uses Joda DateTime.
     */
    private Timestamp ctime;
    /**
     * Kept as text, whereas Cause keeps the Exception object itself.
     */
    private String stacktrace;
    private String threadName;
    private String jobId;
    private String errorNumber;
    /**
     * Corresponds to Cause's message; the message field above carries the queued message.
     */
    private String causeMessage;

    public Long getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public Long getQueueId() {
        return queueId;
    }

    public String getMessage() {
        return message;
    }

    public String getJobName() {
        return jobName;
    }

    public Timestamp getCtime() {
        return ctime;
    }

    public String getStacktrace() {
        return stacktrace;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getJobId() {
        return jobId;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public String getCauseMessage() {
        return causeMessage;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setQueueId(Long queueId) {
        this.queueId = queueId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setCtime(Timestamp ctime) {
        this.ctime = ctime;
    }

    public void setStacktrace(String stacktrace) {
        this.stacktrace = stacktrace;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setErrorNumber(String errorNumber) {
        this.errorNumber = errorNumber;
    }

    public void setCauseMessage(String causeMessage) {
        this.causeMessage = causeMessage;
    }
}
