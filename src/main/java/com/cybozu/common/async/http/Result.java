/*
 * Holds the result part of a successful HTTP reply. Each field stays null when the reply omits it.
 * HttpJob copies only non-null fields onto the JobResponse, so an omitted field keeps the
 * response's current value. retryAfter is in seconds, and JobRunner multiplies it by 1000.
 */
package com.cybozu.common.async.http;

import com.cybozu.common.async.RetryPolicy;

class Result {
    private Integer status; // 'status'
    private Integer attemptLimit; // 'attemptLimit'
    private Integer retryAfter; // seconds
    private RetryPolicy retryPolicy; // | FIXED_RATE | FIXED_DELAY |

    public Integer getStatus() {
        return status;
    }

    public Integer getAttemptLimit() {
        return attemptLimit;
    }

    public Integer getRetryAfter() {
        return retryAfter;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setAttemptLimit(Integer attemptLimit) {
        this.attemptLimit = attemptLimit;
    }

    public void setRetryAfter(Integer retryAfter) {
        this.retryAfter = retryAfter;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }
}
