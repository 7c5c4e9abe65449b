/*
 * Exposes a job's id, name and message; ContinuousJobFactory hands out requests whose id is null.
 */
package com.cybozu.common.async;

/**
 * ジョブ登録
 */
public interface JobEntry {

    Long getId();

    String getJobName();

    String getMessage();
}
