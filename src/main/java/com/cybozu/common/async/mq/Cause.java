/*
 * Holds the details of a processing failure: an error number, a message, an optional exception,
 * the name of the thread that created it, and a job id that is set later.
 */
package com.cybozu.common.async.mq;

public class Cause {

    private Exception exception;
    private String threadName;
    private String message;
    private String errorNumber;

    /**
     * valueOf leaves this null; it stays null until setJobId is called.
     */
    private String jobId;

    /**
     * Same as the three-argument form with a null exception.
     */
    public static Cause valueOf(String errorNumber, String message) {
        return valueOf(errorNumber, message, null);
    }

    public static Cause valueOf(String errorNumber, String message, Exception e) {
        Cause cause = new Cause();
        cause.message = message;
        cause.errorNumber = errorNumber;
        cause.exception = e;
        // Captured at creation time, so it names the thread that called valueOf, not a later
        // reader.
        cause.threadName = Thread.currentThread().getName();
        return cause;
    }

    public Exception getException() {
        return exception;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
