/*
 * Orders queue records by ascending id, so a priority queue using it hands out the lowest id
 * first. A null id fails validation with an exception.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.QueueRecord;

import java.util.Comparator;

import org.apache.commons.lang.Validate;

public class PriorityQueueProcessorComparator implements Comparator<QueueRecord> {

    @Override
    public int compare(QueueRecord o1, QueueRecord o2) {
        Validate.notNull(o1.getId());
        Validate.notNull(o2.getId());
        return o1.getId().compareTo(o2.getId());
    }
}
