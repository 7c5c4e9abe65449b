package com.cybozu.common.async;

/**
 * Queue jobs can be disabled by job control and send failures to the failed queue. Routine job
 * failures are only logged.
 */
public enum JobType {
    Queue,
    Routine,
    Internal, // for internal processing
}
