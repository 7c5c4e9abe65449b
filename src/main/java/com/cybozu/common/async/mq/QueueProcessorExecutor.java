/*
 * Declares starting a processor for a job name if it is suspended, counting processors, and
 * setting HTTP job semaphores keyed by Integer and a default thread count per job.
 */
package com.cybozu.common.async.mq;

import java.util.Map;
import java.util.concurrent.Semaphore;

public interface QueueProcessorExecutor {

    /**
     * Fixed processor names for the default and the delete processors.
     */
    static final String DEFAULT_QUEUE_PROCESSOR_NAME = "__DEFAULT__";
    static final String DELETE_QUEUE_PROCESSOR_NAME = "__DELETE__";

    QueueProcessor executeIfSuspend(String jobName) throws InterruptedException;

    int getProcessorsCount();

    void setHttpJobSemaphores(Map<Integer, Semaphore> semaphores);

    void setDefaultThreadsPerJob(int defaultThreadsPerJob);
}
