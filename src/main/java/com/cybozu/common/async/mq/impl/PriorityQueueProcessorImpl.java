/*
 * Runs each queue record as an asynchronous job on a cached thread pool, with a semaphore capping
 * how many jobs run at once. init() must run first, and maxThreadCount must be set before it,
 * because init() creates both the semaphore and the pool. run() wraps a record in a job runner and
 * attaches observers for state logging, pause control, re-dispatch of finished records and permit
 * return. It then blocks for a permit and submits the runner. When a job stops, its permit comes
 * back, which unblocks the next waiting run().
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.AsynchronousJobRunner;
import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobObserver;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.async.JobRunnerDaoObserver;
import com.cybozu.common.async.PauseFileObserver;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.async.mq.AbstractQueueProcessor;
import com.cybozu.common.async.mq.QueueDispatcher;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.concurrent.CyDECExecutors;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextBuilder;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriorityQueueProcessorImpl extends AbstractQueueProcessor {
    private static final Logger log = LoggerFactory.getLogger(PriorityQueueProcessorImpl.class);
    /**
     * Default limit of one concurrent job, also the factory's fallback.
     */
    public static final int MAX_THREAD_COUNT = 1;

    private int maxThreadCount = MAX_THREAD_COUNT;
    private Semaphore submitPermits;

    private QueueDispatcher queueDispatcher;
    private JobRunnerDao jobRunnerDao;

    private ExecutorService executorService;

    public PriorityQueueProcessorImpl(int capacity) {
        super(capacity);
    }

    @Override
    public void init() throws Exception {
        super.init();
        // Fair, so threads waiting for a permit obtain it in arrival order.
        submitPermits = new Semaphore(maxThreadCount, true);
        log.debug("maxThreadCount=" + maxThreadCount);

        final Context c = Contexts.currentContext();
        // Builds the pool's prefix from the current context's domain id and application name,
        // followed by "-pqp".
        String prefix = c.getDomainId() + "-" + c.getApplicationName() + "-pqp";
        executorService = CyDECExecutors.newCachedThreadPool(prefix);
    }

    @Override
    protected void run(final QueueRecord record) throws Exception {
        // The worker context is a child of the context that is current when run() is called.
        final ContextBuilder builder = Contexts.newBuilder(ContextType.WORKER).setParentContext(
                Contexts.currentContext());
        final JobFactory factory = new JobFactoryImpl(record);

        final JobRunner runner = new AsynchronousJobRunner(factory, builder);

        // 非同期処理ジョブの終了時にジョブの状態をDBにログ書き込みする
        runner.addObserver(new JobRunnerDaoObserver(jobRunnerDao));
        // 非同期処理ジョブに対するポーズファイルによる制御
        runner.addObserver(new PauseFileObserver());

        // 非同期処理ジョブが終了し削除可能な場合、完了済みとして再度ディスパッチする
        runner.addObserver(new JobObserver() {
            @Override
            public void notifyStop(JobRunner runner) {
                // Only a removable runner marks the record done and sends it back through the
                // dispatcher. An interruption while dispatching is rethrown unchecked.
                if (runner.isRemovable()) {
                    record.setDone(true);
                    try {
                        queueDispatcher.dispatch(record);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    log.debug("dispatched - " + runner.toJobName());
                }
            }
        });
        // 同時実行数のパーミットを戻す
        runner.addObserver(new JobObserver() {
            @Override
            public void notifyStop(JobRunner runner) {
                PriorityQueueProcessorImpl.this.release();
                log.debug("released - " + submitPermits.availablePermits() + " availables " + runner.toJobName());
            }
        });

        // ジョブが同時起動し過ぎないよう上限を設ける
        acquire();
        log.debug("acquired - " + submitPermits.availablePermits() + " availables");

        final Future<?> future = executorService.submit(runner);
        runner.setFuture(future);
        log.debug("submitted - " + runner.toJobName());
    }

    /**
     * Overridden by HttpJobPriorityQueueProcessorImpl to take a shared permit as well.
     */
    protected void acquire() throws InterruptedException {
        submitPermits.acquire();
    }

    protected void release() {
        submitPermits.release();
    }

    @Override
    public void destroy() throws Exception {
        log.debug("shutdown");
        if (executorService != null) {
            // shutdownNow attempts to stop running jobs, usually by interrupting them, and drops
            // tasks not yet started.
            executorService.shutdownNow();
        }
        super.destroy();
    }

    @Override
    protected BlockingQueue<QueueRecord> newBlockingQueue(int capacity) {
        // A PriorityBlockingQueue is unbounded, so capacity only sizes its initial storage;
        // records leave in ascending id order.
        return new PriorityBlockingQueue<>(capacity, new PriorityQueueProcessorComparator());
    }

    @Override
    protected boolean isProcessing() {
        // Permits in use equal running jobs. With maxThreadCount 3 and 1 permit free, 2 jobs are
        // running and the processor reports itself busy.
        final int threadCount = maxThreadCount - submitPermits.availablePermits();
        log.debug("processing " + threadCount + " thread(s)");
        return 0 < threadCount;
    }

    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        // Before init() the semaphore is null, so only the queue size is shown.
        if (submitPermits != null) {
            builder.append("currentThreads", maxThreadCount - submitPermits.availablePermits())
                    .append("maxThreads", maxThreadCount)
                    .toString();
        }
        builder.append("queueSize", size());
        return builder.toString();
    }

    /* **********************************************************
     * setter/getter
     * **********************************************************/
    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    public void setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }

    public void setQueueDispatcher(QueueDispatcher queueDispatcher) {
        this.queueDispatcher = queueDispatcher;
    }

    public void setJobRunnerDao(JobRunnerDao jobRunnerDao) {
        this.jobRunnerDao = jobRunnerDao;
    }
}
