/*
 * Runs as a job that drains an in-memory blocking queue, handing at most one polled record per run
 * to the subclass. Producers call put, which blocks while the queue is full. The subclass supplies
 * the queue implementation, the per-record work and the isProcessing check. Callers share the
 * acceptable flag through isAcceptable and compareAndSetAcceptable, and run clears it when it
 * stops with nothing to do. init reads the poll timeout from the current context's properties, so
 * it must run before run.
 */
package com.cybozu.common.async.mq;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.db.context.Contexts;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractQueueProcessor extends AbstractJob implements QueueProcessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractQueueProcessor.class);

    /**
     * Property key for the poll timeout in milliseconds; a missing or non-numeric value falls back
     * to DEFAULT_TIMEOUT.
     */
    private static final String KEY_TIMEOUT = "common.async.mq.processor.timeout";
    private static final long DEFAULT_TIMEOUT = 5000;

    private final int capacity;

    private final BlockingQueue<QueueRecord> queue;

    private final AtomicBoolean acceptable = new AtomicBoolean(false);
    /**
     * Poll timeout in milliseconds; it holds 0 until init assigns it.
     */
    private long timeout;

    public AbstractQueueProcessor(int capacity) {
        this.capacity = capacity;
        this.queue = newBlockingQueue(capacity);
        log.debug("capacity=" + capacity);
    }

    @Override
    public void init() throws Exception {
        Properties props = Contexts.currentContext().getProperties();
        // NumberUtils.toLong returns the default on null or unparsable text, so a value of "abc"
        // gives 5000 while "200" gives 200.
        timeout = NumberUtils.toLong(props.getProperty(KEY_TIMEOUT), DEFAULT_TIMEOUT);
        log.debug("timeout=" + timeout);
    }

    @Override
    public boolean isAcceptable() {
        return acceptable.get();
    }

    @Override
    public boolean compareAndSetAcceptable(boolean expect, boolean update) {
        return acceptable.compareAndSet(expect, update);
    }

    @Override
    public void put(QueueRecord record) throws InterruptedException {
        queue.put(record);
    }

    protected int size() {
        return queue.size();
    }

    @Override
    public final void run(JobRequest req, JobResponse rsp) throws Exception {

        QueueRecord entry = null;

        // Keeps polling until a record arrives, or until the queue is empty and the subclass
        // reports it is not processing.
        while (true) {
            entry = queue.poll(timeout, TimeUnit.MILLISECONDS);
            if (entry != null) {
                log.debug("polled - " + entry);
                break;
            }

            log.debug("could not poll within " + timeout + " ms");

            // Holding this processor's lock makes the emptiness check, the processing check and
            // the flag reset one step for any other code that locks the same object. Checking
            // isEmpty again catches a record that was put after the poll timed out.
            synchronized (this) {

                boolean isEmpty = queue.isEmpty();
                boolean isProcessing = isProcessing();

                if (!isEmpty || isProcessing) {
                    log.debug("should not terminate - empty=" + isEmpty + ", processing="
                            + isProcessing);
                    continue;
                }
                log.debug("the internal queue is empty and the processor is resting");
                // Clearing the flag before returning lets a later compareAndSetAcceptable(false,
                // true) succeed.
                acceptable.set(false);
                rsp.setStatus(JobResponse.SC_SUCCESS);
                return;
            }
        }
        // Runs after the lock is released; only the single polled record is handled, and its
        // exception propagates to the job's caller.
        run(entry);
    }

    protected abstract void run(QueueRecord record) throws Exception;

    protected abstract BlockingQueue<QueueRecord> newBlockingQueue(int capacity);

    protected abstract boolean isProcessing();

    public int getCapacity() {
        return capacity;
    }
}
