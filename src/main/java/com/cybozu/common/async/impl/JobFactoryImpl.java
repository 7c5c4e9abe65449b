/*
 * Builds what is needed to run one queued job from a JobEntry: the job component, a request and a
 * default response. The component is fetched with S2Util.getComponent, using the name that
 * JobNameNormalizer derives from the job name. Each call to getJobRequest counts as one attempt on
 * a counter the factory holds, so the request built on the n-th call carries attemptCount n.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.Job;
import com.cybozu.common.async.JobEntry;
import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobNameNormalizer;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.JobType;
import com.cybozu.common.db.context.S2Util;

import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

public class JobFactoryImpl implements JobFactory {

    //*************************************************************************
    // フィールド
    //*************************************************************************

    private final AtomicInteger attemptCount = new AtomicInteger();

    /**
     * One entry serves the factory's whole life, and every request copies its id, name and
     * message.
     */
    private final JobEntry jobEntry;

    //*************************************************************************
    // コンストラクタ
    //*************************************************************************

    public JobFactoryImpl(String jobName) {
        // Only the job name is set, so requests built from this factory carry whatever id and
        // message JobEntryImpl defaults to.
        JobEntryImpl entry = new JobEntryImpl();
        entry.setJobName(jobName);
        this.jobEntry = entry;
    }

    public JobFactoryImpl(JobEntry jobEntry) {
        this.jobEntry = jobEntry;
    }

    //*************************************************************************
    // メソッド
    //*************************************************************************

    @Override
    public String getJobName() {
        return jobEntry.getJobName();
    }

    @Override
    public Job getJob() {
        String componentName = JobNameNormalizer.normalizeForComponent(jobEntry.getJobName());
        // Fails with ClassCastException if the component registered under that name is not a Job.
        return (Job) S2Util.getComponent(componentName);
    }

    @Override
    public JobRequest getJobRequest() {
        JobRequestImpl req = new JobRequestImpl(JobType.Queue);

        req.setId(jobEntry.getId());
        req.setJobName(jobEntry.getJobName());
        req.setMessage(jobEntry.getMessage());
        // The first call gives 1 and the second gives 2; AtomicInteger ensures concurrent calls
        // get distinct numbers.
        req.setAttemptCount(attemptCount.incrementAndGet());
        // The start time is the moment the request is built, not the moment the job runs.
        req.setStartTime(new DateTime());

        return req;
    }

    @Override
    public JobResponse getJobResponse() {
        // A fresh response with default values is returned on each call, and the factory keeps no
        // reference to it.
        return new JobResponseImpl();
    }

    public AtomicInteger getAttemptCount() {
        // Returns the live counter, so a change made through it moves the number the next request
        // gets.
        return attemptCount;
    }

    public JobEntry getJobEntry() {
        return jobEntry;
    }

}
