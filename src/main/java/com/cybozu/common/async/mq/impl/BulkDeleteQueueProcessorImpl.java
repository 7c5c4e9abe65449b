/*
 * Consumes queue records in batches, deleting them together instead of one at a time. run() adds
 * each record to pendingRecords and flushes once the inherited queue reports empty or the batch
 * reaches maxPendingCount. A flush deletes the batch's ids through queueLogic, unless jobs are
 * disabled for the current context, and then releases each record's dequeue ticket. isProcessing()
 * reports an unflushed batch, and destroy() releases that batch before the parent shuts down.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.JobControlService;
import com.cybozu.common.async.impl.JobControlServiceImpl;
import com.cybozu.common.async.mq.AbstractQueueProcessor;
import com.cybozu.common.async.mq.DequeueTicket;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.db.context.Contexts;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkDeleteQueueProcessorImpl extends AbstractQueueProcessor {
    private static final Logger log = LoggerFactory.getLogger(BulkDeleteQueueProcessorImpl.class);
    public static final int DEFAULT_MAX_PENDING_COUNT = 128;

    /**
     * Records taken from the queue but not yet deleted; each still occupies a buffer slot in its
     * ticket until clearPendingRecords() releases it.
     */
    private final List<QueueRecord> pendingRecords = Lists.newLinkedList();

    @VisibleForTesting
    private JobControlService jobControlService = new JobControlServiceImpl();
    private QueueLogic queueLogic;
    private int maxPendingCount = DEFAULT_MAX_PENDING_COUNT;

    public BulkDeleteQueueProcessorImpl(int capacity) {
        super(capacity);
    }

    @Override
    protected void run(QueueRecord record) throws Exception {
        pendingRecords.add(record);

        final int queueSize = size();
        final int pendingSize = pendingRecords.size();
        // With the default limit of 128, a busy queue flushes on the 128th pending record. When
        // size() reports 0, the batch is flushed at once, even if it holds a single record.
        if (queueSize == 0 || maxPendingCount <= pendingSize) {
            final List<Long> pendingIds = Lists.newLinkedList();
            for (QueueRecord pending : pendingRecords) {
                pendingIds.add(pending.getId());
            }

            // When the job is disabled the rows are not deleted, yet the batch is still cleared
            // and its tickets released.
            if (!jobControlService.isJobDisabled(Contexts.currentContext())) {
                queueLogic.delete(pendingIds);
            }

            clearPendingRecords();
            log.debug("deleted - queueSize=" + queueSize + ", pendingSize=" + pendingSize);
        }
    }

    @Override
    protected BlockingQueue<QueueRecord> newBlockingQueue(int capacity) {
        // A LinkedBlockingQueue built with this capacity never holds more than that many records
        // at once.
        return new LinkedBlockingQueue<>(capacity);
    }

    @Override
    protected boolean isProcessing() {
        final int pendingSize = pendingRecords.size();
        log.debug("pendingRecords=" + pendingSize);
        return 0 < pendingSize;
    }

    @Override
    public void destroy() throws Exception {
        // Releasing tickets first returns the buffer permits held by records that were never
        // flushed.
        clearPendingRecords();
        super.destroy();
    }

    private void clearPendingRecords() {
        for (QueueRecord pendingRecord : pendingRecords) {
            final DequeueTicket ticket = pendingRecord.getTicket();
            if (ticket != null) {
                ticket.release(pendingRecord);
            }
        }
        pendingRecords.clear();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("currentPendings", pendingRecords.size())
                .append("maxPendings", maxPendingCount)
                .append("queueSize", size())
                .toString();
    }

    /* **********************************************************
     * for testing
     * **********************************************************/
    void setJobControlService(JobControlService jobControlService) {
        this.jobControlService = jobControlService;
    }

    /* **********************************************************
     * setter/getter
     * **********************************************************/
    public void setQueueLogic(QueueLogic queueLogic) {
        this.queueLogic = queueLogic;
    }

    public int getMaxPendingCount() {
        return maxPendingCount;
    }

    public void setMaxPendingCount(int maxPendingCount) {
        this.maxPendingCount = maxPendingCount;
    }
}
