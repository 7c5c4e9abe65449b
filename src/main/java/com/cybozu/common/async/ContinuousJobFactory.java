/*
 * Hands out one job again and again, reusing a single request object and a single response object.
 * Each getJobRequest call rewrites the request and raises its attempt count, and each
 * getJobResponse call resets the response to continue.
 */
package com.cybozu.common.async;

import com.cybozu.common.async.impl.JobRequestImpl;
import com.cybozu.common.async.impl.JobResponseImpl;

import org.joda.time.DateTime;

public class ContinuousJobFactory implements JobFactory {

    private final Job job;

    private final JobRequestImpl request = new JobRequestImpl(JobType.Internal);

    private final JobResponseImpl response = new JobResponseImpl();

    /**
     * Fixed when the factory is built, so every request reports the factory's creation time as its
     * start time.
     */
    private final DateTime startTime = new DateTime();

    private int attemptCount = 0;

    public ContinuousJobFactory(Job job) {

        this.job = job;
    }

    @Override
    public String getJobName() {

        return job.getClass().getSimpleName();
    }

    @Override
    public JobRequest getJobRequest() {

        request.setId(null);
        request.setJobName(job.toString());
        request.setMessage(null);
        request.setStartTime(startTime);
        // Pre-increment makes the first request attempt 1, the second 2, and so on; requests
        // returned earlier show the new count too, because they are the same object.
        request.setAttemptCount(++attemptCount);

        return request;
    }

    @Override
    public JobResponse getJobResponse() {

        // Rewritten on every call, so status or retry settings the job changed on the previous run
        // don't carry over.
        response.setStatus(JobResponse.SC_CONTINUE);
        response.setAttemptLimit(0);
        response.setRetryAfter(0);
        response.setRetryPolicy(RetryPolicy.FIXED_DELAY);

        return response;
    }

    @Override
    public Job getJob() {

        return job;
    }
}
