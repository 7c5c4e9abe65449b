/*
 * Tracks the records one dequeue unit holds and controls when it may dequeue again. A fair
 * semaphore sized to capacity counts free buffer slots. keep() takes a slot and stores the record
 * by id, release() removes it and returns the slot, and dequeue() never asks for more records than
 * there are free slots. As a Delayed, the ticket becomes due at nextTimeMillis, which
 * activateAfter() moves forward.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.DequeueTicket;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueRecord;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DequeueTicketImpl implements DequeueTicket {
    private final ConcurrentHashMap<Long, QueueRecord> buffer;
    private final int capacity;
    private final Semaphore bufferPermits;

    private final Set<String> jobNames;
    private String id;
    private long defaultInterval;

    /**
     * Starts at construction time, so a new ticket has no delay.
     */
    private long nextTimeMillis = System.currentTimeMillis();

    public DequeueTicketImpl(int capacity) {
        buffer = new ConcurrentHashMap<>(capacity);
        this.capacity = capacity;
        bufferPermits = new Semaphore(capacity, true);
        jobNames = Sets.newHashSet();
    }

    public void addJobName(String jobName) {
        jobNames.add(jobName);
    }

    public void addJobNames(Collection<String> jobNames) {
        if (CollectionUtils.isNotEmpty(jobNames)) {
            this.jobNames.addAll(jobNames);
        }
    }

    @Override
    public long getDelay(TimeUnit unit) {
        final long delayMillis = nextTimeMillis - System.currentTimeMillis();
        return unit.convert(delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        final TimeUnit unit = TimeUnit.MICROSECONDS;
        // Only the sign of the difference is returned, so a gap too large for an int cannot
        // overflow the result.
        long diff = getDelay(unit) - o.getDelay(unit);
        if (diff == 0) {
            return 0;
        } else {
            return 0 < diff ? 1 : -1;
        }
    }

    @Override
    public int getRemainingCapacity() {
        return bufferPermits.availablePermits();
    }

    @Override
    public void activateAfter(long milliseconds) {
        nextTimeMillis = System.currentTimeMillis() + milliseconds;
    }

    @Override
    public List<QueueRecord> dequeue(QueueLogic queueLogic) {
        // Fetches at most 100 records per call and never more than the free slots. With capacity
        // 128 and 50 records kept, 78 slots are free and the limit is 78; with nothing kept it is
        // 100. With no free slot, nothing is queried.
        final int limit = Math.min(getRemainingCapacity(), 100);
        if (0 < limit) {
            // Copies the keys so the ids already held are passed as a fixed snapshot while other
            // threads keep or release records.
            final Collection<Long> rowIds = Lists.newArrayList(buffer.keySet());
            return getQueueRecords(queueLogic, rowIds, limit);
        } else {
            return Collections.emptyList();
        }
    }

    protected List<QueueRecord> getQueueRecords(QueueLogic queueLogic, Collection<Long> rowIds, int limit) {
        return queueLogic.get(jobNames, rowIds, limit);
    }

    @Override
    public void keep(QueueRecord record) throws InterruptedException {
        // Blocks while the buffer is full, until a release() returns a permit.
        bufferPermits.acquire();
        record.setTicket(this);
        final QueueRecord previous = buffer.putIfAbsent(record.getId(), record);
        // A record whose id is already buffered gives its permit back and fails, though its ticket
        // has already been set to this one.
        if (previous != null) {
            bufferPermits.release();
            throw new RuntimeException("duplication - " + record);
        }
    }

    @Override
    public void release(QueueRecord record) {
        final QueueRecord buffered = buffer.remove(record.getId());
        // An id that is not buffered throws without touching the permits, so releasing the same
        // record twice cannot add an extra slot.
        if (buffered == null) {
            throw new RuntimeException("not exists - " + record);
        }

        buffered.setTicket(null);
        bufferPermits.release();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("id", id)
                .append("jobs", jobNames)
                .append("capacity", capacity)
                .append("interval", defaultInterval)
                .toString();
    }

    /* **********************************************************
     * setter/getter
     * **********************************************************/
    @Override
    public int getCapacity() {
        return capacity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public long getDefaultInterval() {
        return defaultInterval;
    }

    public void setDefaultInterval(long defaultInterval) {
        this.defaultInterval = defaultInterval;
    }
}
