/*
 * Holds the outcome of one job run: status, retry delay, retry policy, attempt limit and cause. A
 * new instance starts from the DEFAULT_ constants inherited through JobResponse, and the copy
 * constructor takes the four settings from another response but not its cause.
 */
package com.cybozu.common.async.impl;

import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.RetryPolicy;
import com.cybozu.common.async.mq.Cause;

public class JobResponseImpl implements JobResponse {

    //*************************************************************************
    // フィールド
    //*************************************************************************

    private int status = DEFAULT_STATUS;

    private int retryAfter = DEFAULT_RETRY_AFTER;

    private RetryPolicy retryPolicy = DEFAULT_RETRY_POLICY;

    private int attemptLimit = DEFAULT_ATTEMPT_LIMIT;

    /**
     * Null until setCause is called.
     */
    private Cause cause;

    //*************************************************************************
    // コンストラクタ
    //*************************************************************************

    public JobResponseImpl() {
    }

    /**
     * The cause is not copied, so a copy starts with a null cause.
     */
    public JobResponseImpl(JobResponse rsp) {
        status = rsp.getStatus();
        retryAfter = rsp.getRetryAfter();
        retryPolicy = rsp.getRetryPolicy();
        attemptLimit = rsp.getAttemptLimit();
    }

    //*************************************************************************
    // JobResponseインタフェース
    //*************************************************************************

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getRetryAfter() {
        return retryAfter;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    @Override
    public int getAttemptLimit() {
        return attemptLimit;
    }

    @Override
    public Cause getCause() {
        return cause;
    }

    //*************************************************************************
    // セッター
    //*************************************************************************

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setRetryAfter(int retryAfter) {
        this.retryAfter = retryAfter;
    }

    @Override
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public void setAttemptLimit(int attemptLimit) {
        this.attemptLimit = attemptLimit;
    }

    @Override
    public void setCause(Cause cause) {
        this.cause = cause;
    }
}
