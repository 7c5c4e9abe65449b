/*
 * Runs as a job that keeps pulling queue records and handing them to processors until nothing is
 * left to do. init builds one DequeueTicket per configured unit plus one per HTTP job unit, all
 * held in a DelayQueue so a ticket can be taken only once its delay has run out. run takes a
 * context lock and loops process(): take a ticket, dequeue records with it, dispatch each record
 * to a processor from the executor, then put the ticket back with a new delay. The loop ends once
 * no processors are running and either jobs are disabled for the context or no queue rows exist
 * for the known job names and HTTP prefixes.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobControlService;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.RetryPolicy;
import com.cybozu.common.async.http.HttpJobUtil;
import com.cybozu.common.async.impl.JobControlServiceImpl;
import com.cybozu.common.async.mq.DequeueTicket;
import com.cybozu.common.async.mq.DequeueUnit;
import com.cybozu.common.async.mq.QueueConfigurator;
import com.cybozu.common.async.mq.QueueDispatcher;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueProcessor;
import com.cybozu.common.async.mq.QueueProcessorExecutor;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.db.context.ContextLocks;
import com.cybozu.common.db.context.Contexts;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Semaphore;

import org.apache.commons.collections.CollectionUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see QueueDispatcher
 */
public class QueueDispatcherImpl extends AbstractJob implements QueueDispatcher {
    private static final Logger log = LoggerFactory.getLogger(QueueDispatcherImpl.class);

    @Binding
    private QueueLogic queueLogic;
    @Binding
    private QueueProcessorExecutor queueProcessorExecutor;
    @Binding
    private QueueConfigurator queueConfigurator;

    /**
     * take() blocks until some ticket's delay has expired; process() sets that delay through
     * activateAfter before the ticket is re-added.
     */
    private BlockingQueue<DequeueTicket> tickets = new DelayQueue<DequeueTicket>();
    /**
     * Union of the job names of all configured units; isEmpty uses it to ask whether any rows are
     * pending.
     */
    private Set<String> jobNames = Sets.newHashSet();
    private Set<String> httpJobPrefixes = new HashSet<>();
    /**
     * Keyed by HTTP unit index 0 to unitCount-1, each a fair semaphore with threadsPerUnit
     * permits; the executor receives an unmodifiable view of this map.
     */
    private Map<Integer, Semaphore> httpJobSemaphores = new HashMap<>();
    @VisibleForTesting
    private JobControlService jobControlService = new JobControlServiceImpl();

    @Override
    public void init() throws Exception {
        List<DequeueUnit> units = queueConfigurator.load();
        // Without at least one unit the dispatcher refuses to start.
        if (CollectionUtils.isEmpty(units))
            throw new IllegalStateException("no dequeue units defined");

        for (DequeueUnit unit : units) {
            DequeueTicketImpl ticket = new DequeueTicketImpl(unit.getCapacity());
            ticket.setId(unit.getId());
            ticket.addJobNames(unit.getJobNames());
            ticket.setDefaultInterval(unit.getInterval());
            tickets.add(ticket);
            jobNames.addAll(unit.getJobNames());
            log.debug("ticket - " + ticket);
        }

        QueueConfigurator.HttpJobConf conf = queueConfigurator.loadHttpJobConf();
        // Example: unitCount 2 creates semaphores 0 and 1, two HTTP tickets and two prefixes, one
        // per unit index.
        for (int i = 0; i < conf.getUnitCount(); i++) {
            httpJobSemaphores.put(i, new Semaphore(conf.getThreadsPerUnit(), true));
            HttpJobDequeueTicketImpl t = new HttpJobDequeueTicketImpl(i, conf.getCapacity(), conf.getInterval());
            httpJobPrefixes.add(HttpJobUtil.prefixWithUnitId(i));
            tickets.add(t);
        }

        queueProcessorExecutor.setHttpJobSemaphores(Collections.unmodifiableMap(httpJobSemaphores));
        queueProcessorExecutor.setDefaultThreadsPerJob(conf.getDefaultThreadsPerJob());
    }

    @Override
    public void run(JobRequest req, JobResponse rsp) throws Exception {
        // These settings are made before locking, so if anything below throws, the response is
        // left as SC_CONTINUE with a fixed three-unit retry delay.
        rsp.setStatus(JobResponse.SC_CONTINUE);
        rsp.setRetryAfter(3);
        rsp.setRetryPolicy(RetryPolicy.FIXED_DELAY);
        rsp.setAttemptLimit(0);

        // When the lock is already held elsewhere, this run reports success at once and dispatches
        // nothing.
        if (!ContextLocks.tryLock()) {
            rsp.setStatus(JobResponse.SC_SUCCESS);
            return;
        }

        log.debug("Dispatcher Started.");
        try {
            while (!isEmpty()) {
                log.debug("Queue process executor size = " + queueProcessorExecutor.getProcessorsCount());
                process();
            }
        } finally {
            // Unlocking in finally releases the lock even when process() throws or is interrupted.
            ContextLocks.unlock();
        }

        log.debug("Dispatcher Stopped.");
        rsp.setStatus(JobResponse.SC_SUCCESS);
    }

    /**
     * The order matters: running processors keep the loop alive even when jobs are disabled, so
     * records already handed out are finished before the dispatcher stops.
     */
    private boolean isEmpty() throws SQLException {
        if (queueProcessorExecutor.getProcessorsCount() > 0)
            return false;

        if (jobControlService.isJobDisabled(Contexts.currentContext()))
            return true;

        return !queueLogic.queueExists(jobNames, httpJobPrefixes);
    }

    /**
     * While jobs are disabled an empty list is returned, which process() treats like an empty
     * queue.
     */
    private List<QueueRecord> dequeue(DequeueTicket ticket) {
        if (jobControlService.isJobDisabled(Contexts.currentContext()))
            return new ArrayList<QueueRecord>();

        return ticket.dequeue(queueLogic);
    }

    private void process() throws InterruptedException {
        DequeueTicket ticket = tickets.take();
        // The default delay is set before dequeuing, so if dequeue throws, the ticket re-added in
        // finally still waits the full interval.
        ticket.activateAfter(ticket.getDefaultInterval());
        try {
            List<QueueRecord> records = dequeue(ticket);
            if (CollectionUtils.isEmpty(records)) {
                ticket.activateAfter(ticket.getDefaultInterval());
                return;
            }

            for (QueueRecord record : records) {
                ticket.keep(record);
                dispatch(record);
            }
            // A ticket that yielded records becomes available again immediately, so a unit with
            // pending rows is polled again without waiting.
            ticket.activateAfter(0L);
        } finally {
            tickets.add(ticket);
        }
    }

    @Override
    public void dispatch(QueueRecord record) throws InterruptedException {
        QueueProcessor processor;
        do {
            processor = getQueueProcessor(record);
            if (processor == null)
                throw new IllegalStateException("No processor found. jobName=" + record.getJobName() + ", isDone=" + record.isDone());

        } while (!putIfAcceptable(processor, record));
    }

    private boolean putIfAcceptable(QueueProcessor processor, QueueRecord record) throws InterruptedException {
        // Locking the processor makes the isAcceptable check and the put one atomic step against
        // other code synchronizing on the same processor.
        synchronized (processor) {
            if (processor.isAcceptable()) {
                processor.put(record);
                log.debug("dispatch - " + processor);
                return true;
            } else {
                // processor will die. retry for new processor.
                log.warn("dying processor - " + processor);
                Thread.sleep(1000L);
                return false;
            }
        }
    }

    /**
     * Done records go to the "__DELETE__" processor; others go to the processor for their job
     * name, falling back to "__DEFAULT__" when that lookup returns null.
     */
    private QueueProcessor getQueueProcessor(QueueRecord record) throws InterruptedException {
        if (record.isDone())
            return queueProcessorExecutor.executeIfSuspend("__DELETE__");

        QueueProcessor processor = queueProcessorExecutor.executeIfSuspend(record.getJobName());
        if (processor != null)
            return processor;

        return queueProcessorExecutor.executeIfSuspend("__DEFAULT__");
    }

    void setQueueLogic(QueueLogic queueLogic) {
        this.queueLogic = queueLogic;
    }

    void setQueueProcessorExecutor(QueueProcessorExecutor queueProcessorExecutor) {
        this.queueProcessorExecutor = queueProcessorExecutor;
    }

    void setQueueConfigurator(QueueConfigurator queueConfigurator) {
        this.queueConfigurator = queueConfigurator;
    }

    void setJobControlService(JobControlService jobControlService) {
        this.jobControlService = jobControlService;
    }
}
