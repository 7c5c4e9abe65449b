/*
 * Mutable result a job fills in. It holds a status code, a retry delay and policy, an attempt
 * limit and a cause. The status is 0 for success, a negative value for continue, retry or abort,
 * and Integer.MIN_VALUE to end the loop.
 */
package com.cybozu.common.async;

import com.cybozu.common.async.mq.Cause;

public interface JobResponse {

    /**
     * 正常完了
     */
    static final int SC_SUCCESS = 0;

    /**
     * 正常完了かつジョブを続行
     */
    static final int SC_CONTINUE = -1;

    /**
     * 異常完了かつジョブを再試行
     */
    static final int SC_RETRY = -2;

    /**
     * 異常完了かつジョブを中断
     */
    static final int SC_ABORT = -3;

    /**
     * 異常完了かつジョブループの終了
     */
    static final int SC_TERMINATE = Integer.MIN_VALUE;

    /**
     * 状態のデフォルト値
     */
    static final int DEFAULT_STATUS = SC_SUCCESS;

    /**
     * 再試行のデフォルト待ち時間
     */
    static final int DEFAULT_RETRY_AFTER = 60;

    /**
     * 再試行のデフォルトポリシー
     */
    static final RetryPolicy DEFAULT_RETRY_POLICY = RetryPolicy.FIXED_DELAY;

    /**
     * 再試行の最大回数のデフォルト値
     */
    static final int DEFAULT_ATTEMPT_LIMIT = 5;

    /**
     * Expected to hold one of the SC_ constants.
     */
    int getStatus();

    void setStatus(int status);

    /**
     * ContinuousJobFactory sets retryAfter and attemptLimit to 0 rather than the defaults of 60
     * and 5.
     */
    int getRetryAfter();

    void setRetryAfter(int retryAfter);

    RetryPolicy getRetryPolicy();

    void setRetryPolicy(RetryPolicy retryPolicy);

    int getAttemptLimit();

    void setAttemptLimit(int attemptLimit);

    void setCause(Cause cause);

    Cause getCause();
}
