/*
 * Declares a job: run on a request and response, plus three lifecycle hooks.
 */
package com.cybozu.common.async;

public interface Job {

    void init() throws Exception;

    void run(JobRequest requst, JobResponse response) throws Exception;

    void clean() throws Exception;

    void destroy() throws Exception;
}
