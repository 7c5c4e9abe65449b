/*
 * An HttpJob variant that only adds its own job name constant.
 */
package com.cybozu.common.async.http;

public class DomainPublishJob extends HttpJob {
    public static final String JOB_NAME = "domain-publisher";
}
