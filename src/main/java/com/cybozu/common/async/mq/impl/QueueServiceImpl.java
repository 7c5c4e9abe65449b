/*
 * Passes enqueue and count calls through to QueueLogic, always on a connection the caller
 * supplies.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.async.mq.QueueService;

import java.sql.Connection;
import java.util.Collection;

import org.seasar.framework.container.annotation.tiger.Binding;

public class QueueServiceImpl implements QueueService {

    @Binding
    private QueueLogic queueLogic;

    @Override
    public long enqueue(Connection conn, String message, String jobName) {
        // Wraps the job name and message in a QueueRecord and returns the id from QueueLogic.add.
        return enqueue(conn, QueueRecord.create(jobName, message));
    }

    @Override
    public long enqueue(Connection conn, QueueRecord record) {
        return queueLogic.add(conn, record);
    }

    @Override
    public int count(Connection conn, Collection<String> jobNames) {
        return queueLogic.count(conn, jobNames);
    }
}
