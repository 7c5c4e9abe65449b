/*
 * Turns a JobEntry into a JobRequest of type Routine, stamping each request with the start time
 * given at construction.
 */
package com.cybozu.common.async.routine;

import com.cybozu.common.async.JobEntry;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobType;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.async.impl.JobRequestImpl;

import org.joda.time.DateTime;

class RoutineJobFactoryImpl extends JobFactoryImpl {

    private final DateTime startTime;

    public RoutineJobFactoryImpl(JobEntry entry, DateTime startTime) {
        super(entry);
        this.startTime = startTime;
    }

    @Override
    public JobRequest getJobRequest() {
        JobEntry entry = getJobEntry();
        JobRequestImpl req = new JobRequestImpl(JobType.Routine);
        req.setId(entry.getId());
        req.setJobName(entry.getJobName());
        req.setMessage(entry.getMessage());
        // Each call increments the inherited counter before reading it, so the first request
        // carries the counter's value plus one and the next call gets one more.
        req.setAttemptCount(getAttemptCount().incrementAndGet());
        req.setStartTime(startTime);
        return req;
    }

}
