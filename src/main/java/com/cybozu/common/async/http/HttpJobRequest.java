/*
 * Carries the JSON body that HttpJob posts: the queue request's id, its start time, its attempt
 * count and the job's message body, each as a nullable field with plain getters and setters.
 */
package com.cybozu.common.async.http;

import org.joda.time.DateTime;

/*
 * This class is a DTO(Data Transfer Object) class to interact with {@link HttpJob}.
 */
public class HttpJobRequest {
    private Long id;
    private String message;
    private DateTime startTime;
    private Integer attemptCount;

    public Long getId() {
        return id;
    }
    public String getMessage() {
        return message;
    }
    public DateTime getStartTime() {
        return startTime;
    }
    public Integer getAttemptCount() {
        return attemptCount;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }
    public void setAttemptCount(Integer attemptCount) {
        this.attemptCount = attemptCount;
    }
}
