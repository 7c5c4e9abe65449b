/*
 * Declares a Delayed ticket with a capacity, a remaining capacity and a default interval, which
 * keeps and releases records and takes record lists from a QueueLogic.
 */
package com.cybozu.common.async.mq;

import java.util.List;
import java.util.concurrent.Delayed;

public interface DequeueTicket extends Delayed {

    int getCapacity();

    int getRemainingCapacity();

    long getDefaultInterval();

    void keep(QueueRecord entry) throws InterruptedException;

    void release(QueueRecord entry);

    void activateAfter(long delay);

    List<QueueRecord> dequeue(QueueLogic queue);
}
