/*
 * Records job runs per domain, app and job name and reports a count per key. JobHistoryKey's
 * Lombok-generated equals and hashCode cover all three fields.
 */
package com.cybozu.common.async;

import com.cybozu.common.async.http.HttpJobUtil;

import java.util.Set;

import lombok.Data;

public interface JobHistory {

    void addJob(String domain, String app, String jobName);

    Set<JobHistoryKey> getKeys();

    int getCount(JobHistoryKey key);

    /**
     * ドメイン、アプリ、ジョブの組をまとめるためのコンポジットキーです。
     *
     * key のequals 演算がcountを左右するので、ジョブ名は常に同じフォーマットにする必要があります。
     */
    @Data
    public static class JobHistoryKey {
        private final String domain;
        private final String app;
        private final String jobName;

        public static JobHistoryKey create(String domain, String app, String jobName) {
            // Job names are summarized by HttpJobUtil before being stored, so names that summarize
            // alike share one key.
            return new JobHistoryKey(domain, app, HttpJobUtil.summarizeJobName(jobName));
        }

        private JobHistoryKey(String domain, String app, String jobName) {
            this.domain = domain;
            this.app = app;
            this.jobName = jobName;
        }
    }
}
