/*
 * Test job that sleeps for the number of milliseconds in the request message; its lifecycle hooks
 * only log.
 */
package com.cybozu.common.deploy.dev;

import com.cybozu.common.async.Job;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DummyJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(DummyJob.class);

    @Override
    public void init() throws Exception {
        logger.debug("init");
    }

    @Override
    public void run(JobRequest req, JobResponse rsp) throws Exception {
        logger.info("run");

        // A missing or non-numeric message gives 0, so the job returns at once. "1500" sleeps 1.5
        // seconds, while "-1" throws an Error, which is not caught by catch (Exception) handlers.
        long value = NumberUtils.toLong(req.getMessage(), 0L);
        if (value < 0L) {
            throw new Error();
        }

        // 指定されたミリ秒間実行を止める
        Thread.sleep(value);
    }

    @Override
    public void clean() throws Exception {
        logger.debug("clean");
    }

    @Override
    public void destroy() throws Exception {
        logger.debug("destroy");
    }
}
