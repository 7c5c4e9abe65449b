/*
 * Collects JobRunner results and renders them as a typed response body.
 */
package com.cybozu.common.deploy.logic;

import com.cybozu.common.async.JobRunner;

public interface StatusResponse {

    void addJobResult(JobRunner jobRunner);

    String getContentType();

    String getBody();
}
