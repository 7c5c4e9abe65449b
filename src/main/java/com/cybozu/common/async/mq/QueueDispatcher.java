/*
 * Declares handing a record onward; the call may block and can be interrupted.
 */
package com.cybozu.common.async.mq;

public interface QueueDispatcher {

    void dispatch(QueueRecord entry) throws InterruptedException;
}
