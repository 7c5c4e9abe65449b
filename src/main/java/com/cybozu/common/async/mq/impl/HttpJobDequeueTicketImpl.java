/*
 * Dequeue ticket for one HTTP job unit. It registers the single job name "httpJob" and takes the
 * id "httpJob/<unitId>". It fetches records by the unit's prefix through queueLogic.getWithPrefix
 * instead of by job name.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.http.HttpJobUtil;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueRecord;

import java.util.Collection;
import java.util.List;

public class HttpJobDequeueTicketImpl extends DequeueTicketImpl {
    private final String prefix;

    public HttpJobDequeueTicketImpl(int unitId, int capacity, long interval) {
        super(capacity);
        addJobName("httpJob");
        prefix = HttpJobUtil.prefixWithUnitId(unitId);
        setId("httpJob/" + unitId);
        setDefaultInterval(interval);
    }

    @Override
    protected List<QueueRecord> getQueueRecords(QueueLogic queueLogic, Collection<Long> rowIds, int limit) {
        return queueLogic.getWithPrefix(prefix, rowIds, limit);
    }
}
