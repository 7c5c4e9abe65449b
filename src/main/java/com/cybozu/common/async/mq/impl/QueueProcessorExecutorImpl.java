/*
 * Starts and tracks one running QueueProcessor per normalized job name. The class is itself a
 * HashMap from job name to QueueProcessorFactory. executeIfSuspend returns the running processor
 * if there is one; otherwise it takes the factory, building one on demand for dynamic HTTP job
 * names, creates a processor and hands it to run. run starts the processor on a shared cached
 * thread pool through an AsynchronousJobRunner, and a stop observer removes it from processors so
 * a later call starts a fresh one. dispose shuts the pool down, and a later run builds a new pool.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.AsynchronousJobRunner;
import com.cybozu.common.async.ContinuousJobFactory;
import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobNameNormalizer;
import com.cybozu.common.async.JobObserver;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.http.HttpJobUtil;
import com.cybozu.common.async.mq.QueueProcessor;
import com.cybozu.common.async.mq.QueueProcessorExecutor;
import com.cybozu.common.async.mq.QueueProcessorFactory;
import com.cybozu.common.concurrent.CyDECExecutors;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextBuilder;
import com.cybozu.common.db.context.ContextDisposable;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueProcessorExecutorImpl extends
    HashMap<String, QueueProcessorFactory> implements
    QueueProcessorExecutor, ContextDisposable {

    private static final Logger log = LoggerFactory.
        getLogger(QueueProcessorExecutorImpl.class);

    private static final long serialVersionUID = 1L;

    /**
     * Processors currently started, keyed by normalized job name; it is concurrent because stop
     * observers remove entries from worker threads while callers read and insert.
     */
    private final ConcurrentMap<String, QueueProcessor> processors = new ConcurrentHashMap<>();

    /**
     * Created lazily in run and created again after shutdown; access in run is synchronized on
     * this.
     */
    private ExecutorService executorService;

    /**
     * Thread count passed to factories built on demand for dynamic HTTP jobs.
     */
    private int defaultThreadsPerJob = 4;

    /**
     * Semaphores keyed by HTTP job unit id; each dynamic HTTP factory receives the entry for its
     * unit.
     */
    private Map<Integer, Semaphore> httpJobSemaphores;

    @Binding
    private S2Container s2Container;

    @Override
    public int getProcessorsCount() {
        return processors.size();
    }

    private void initExecutor() {
        // Thread names are prefixed with the current context's domain id and application name, so
        // a current context must exist when the pool is built.
        final Context c = Contexts.currentContext();
        final String prefix = c.getDomainId() + "-" + c.getApplicationName() + "-qpe";
        executorService = CyDECExecutors.newCachedThreadPool(prefix);
    }

    private Semaphore semaphoreForHttpJobUnitId(int unitId) {
        // A plain map lookup, so the result is null when no semaphore is registered for the unit.
        return httpJobSemaphores.get(unitId);
    }

    @Override
    public QueueProcessor executeIfSuspend(String jobName)
        throws InterruptedException {
        // The name is normalized first so that lookups in both maps use the same key.
        jobName = JobNameNormalizer.normalize(jobName);
        log.debug("jobName - " + jobName);

        QueueProcessor processor = processors.get(jobName);
        if (processor == null) {
            log.debug("executor not found - " + jobName);

            QueueProcessorFactory factory;
            // The factory map is a plain HashMap, so reading it and registering a dynamic factory
            // happen under the same lock on this.
            synchronized (this) {
                factory = get(jobName);
                if (factory == null) {
                    // Only dynamic HTTP job names get a factory built on demand; any other unknown
                    // name returns null.
                    if (!HttpJobUtil.isDynamicHttpJob(jobName)) {
                        log.debug("factory not found - " + jobName);
                        return null;
                    }

                    // The new factory gets defaultThreadsPerJob (4 unless set) and the semaphore
                    // for the unit id taken from the job name. It is stored so that later calls
                    // reuse it.
                    final HttpJobPriorityQueueProcessorFactoryImpl newFactory = new HttpJobPriorityQueueProcessorFactoryImpl(
                        jobName, defaultThreadsPerJob, semaphoreForHttpJobUnitId(HttpJobUtil
                            .unitId(jobName)));
                    newFactory.setS2Container(s2Container);
                    put(jobName, newFactory);
                    factory = newFactory;
                }
            }
            log.debug("factory found - " + factory);

            // Two callers can reach this point at once. putIfAbsent lets only the first insert win
            // and run its processor; the other caller's newly created processor is never stored,
            // and the stored one is read back.
            if (processors.putIfAbsent(jobName, factory.create()) == null) {
                run(jobName, processors.get(jobName));
            } else {
                log.debug("exists");
            }
            processor = processors.get(jobName);
        } else {
            log.debug("executor found - " + jobName);
        }
        log.debug(jobName + " -> " + processor);
        return processor;
    }

    private void run(final String jobName, final QueueProcessor processor) {
        // The acceptable flag stops the same processor from being started twice: only a switch
        // from false to true proceeds, and otherwise IllegalStateException is thrown.
        if (processor.compareAndSetAcceptable(false, true)) {
            log.debug("set acceptable - " + processor);

            // The worker context takes the caller's current context as its parent.
            final ContextBuilder builder = Contexts.newBuilder(ContextType.WORKER)
                .setParentContext(Contexts.currentContext());

            final JobFactory factory = new ContinuousJobFactory(processor);
            final AsynchronousJobRunner runner = new AsynchronousJobRunner(
                factory, builder);
            runner.addObserver(new JobObserver() {
                @Override
                public void notifyStop(JobRunner runner) {
                    // Switching back to unacceptable is the normal stop; if the flag was already
                    // false, the stop is logged as a timeout. Either way the job name is removed,
                    // so executeIfSuspend will create and start a new processor next time.
                    if (processor.compareAndSetAcceptable(true, false)) {
                        log.debug("set unacceptable - " + processor);
                    } else {
                        log.debug("timeout - " + processor);
                    }
                    processors.remove(jobName);
                    log.debug("removed " + runner.toJobName());
                }
            });

            // The pool is created on the first start and reused, so dispose shuts down every
            // running job.
            final ExecutorService pool;
            synchronized (this) {
                if (executorService == null || executorService.isShutdown()) {
                    initExecutor();
                }
                pool = executorService;
            }
            // The Future is handed to the runner only after the job has been submitted to the
            // pool.
            Future<Integer> future = pool.submit(runner);
            runner.setFuture(future);

        } else {
            throw new IllegalStateException("already running - " + processor);
        }
    }

    @Override
    public void dispose() {
        log.debug("dispose");
        if (executorService != null) {
            // shutdownNow interrupts running jobs, and the isShutdown check in run rebuilds the
            // pool if jobs are started afterwards.
            executorService.shutdownNow();
        }
    }

    @Override
    public void setDefaultThreadsPerJob(int defaultThreadsPerJob) {
        this.defaultThreadsPerJob = defaultThreadsPerJob;
    }

    @Override
    public void setHttpJobSemaphores(Map<Integer, Semaphore> httpJobSemaphores) {
        this.httpJobSemaphores = httpJobSemaphores;
    }
}
