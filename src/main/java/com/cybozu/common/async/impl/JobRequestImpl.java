/*
 * Carries the data for one execution of a job. It inherits the entry fields and setters from
 * JobEntryImpl, and adds the attempt number, the start time and a job type fixed at construction.
 * JobFactoryImpl fills it through setters, and only the type is required up front.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobType;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class JobRequestImpl extends JobEntryImpl implements JobRequest {

    //*************************************************************************
    // フィールド
    //*************************************************************************

    private int attemptCount;

    /**
     * Stays null until set.
     */
    private DateTime startTime;

    private final JobType jobType;

    //*************************************************************************
    // コンストラクタ
    //*************************************************************************

    public JobRequestImpl(JobType jobType) {
        // A null type throws IllegalArgumentException.
        Validate.notNull(jobType);
        this.jobType = jobType;
    }

    //*************************************************************************
    // メソッド
    //*************************************************************************

    @Override
    public String toString() {
        // Built by reflection over the object's fields, so new fields appear in the output without
        // changes here.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int getAttemptCount() {
        return attemptCount;
    }

    @Override
    public DateTime getStartTime() {
        return startTime;
    }

    @Override
    public JobType getJobType() {
        return jobType;
    }

    //*************************************************************************
    // セッター
    //*************************************************************************

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }
}
