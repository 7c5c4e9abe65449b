/*
 * Storage contract for running JobRunner instances, looked up by job id and grouped by domain id
 * and application name; the nested variant also exposes job history.
 */
package com.cybozu.common.async;

import java.util.Set;

public interface JobRunnerDao {
    void insert(JobRunner jobRunner);

    JobRunner deleteById(String jobId);

    JobRunner selectById(String jobId);

    Set<JobRunner> selectByContext(String domainId, String applicationName);

    Set<String> selectDomainIds();

    Set<String> selectApplicationNames(String domainId);

    int count();

    interface CrossContextJobRunnerDao extends JobRunnerDao {
        JobHistory getJobHistory();
    }

}
