/*
 * Declares enqueueing either by message and job name or by a prebuilt record, each on the caller's
 * connection and returning a long, plus counting by job names.
 */
package com.cybozu.common.async.mq;

import java.sql.Connection;
import java.util.Collection;

public interface QueueService {

    long enqueue(Connection con, String message, String jobName);

    long enqueue(Connection con, QueueRecord record);

    int count(Connection con, Collection<String> jobNames);
}
