/*
 * Runs one start-queue-worker job for a single domain and application. run first waits a
 * configurable delay, then builds a WORKER context builder for the pair. It runs an
 * AsynchronousJobRunner with a JobRunnerDaoObserver and a PauseFileObserver attached. Failures are
 * logged and rethrown, and any current context is destroyed afterwards.
 */
package com.cybozu.common.deploy.notify;

import com.cybozu.common.async.AsynchronousJobRunner;
import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.async.JobRunnerDaoObserver;
import com.cybozu.common.async.PauseFileObserver;
import com.cybozu.common.async.impl.CrossContextJobRunnerDaoImpl;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.db.context.ContextBuilder;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class QueueWorkerRunner implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(QueueWorkerRunner.class);

    /**
     * Each runner creates its own DAO, which the observer attached in run uses.
     */
    private JobRunnerDao jobRunnerDao = new CrossContextJobRunnerDaoImpl();

    private String domain;

    private String app;

    public QueueWorkerRunner(String domain, String app) {
        this.domain = domain;
        this.app = app;
    }

    private void sleepBeforeDispatch() {
        String waitBeforeDispatch = System.getProperty("common.deploy.notify.waitBeforeDispatch");
        // Defaults to 100 ms when the property is missing or non-numeric; zero or a negative value
        // skips the sleep.
        long wait = NumberUtils.toLong(waitBeforeDispatch, 100L);
        // An interrupt only cuts the wait short, and the job is still dispatched afterwards.
        try {
            if (wait > 0) {
                Thread.sleep(wait);
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        sleepBeforeDispatch();

        ContextBuilder builder = Contexts.newBuilder(ContextType.WORKER)
                .setDomainId(domain)
                .setApplicationName(app);
        try {
            JobFactory factory = new JobFactoryImpl("start-queue-worker");
            JobRunner runner = new AsynchronousJobRunner(factory, builder);
            runner.addObserver(new JobRunnerDaoObserver(jobRunnerDao));
            runner.addObserver(new PauseFileObserver());
            runner.call();
        } catch (Exception e) {
            log.error("Caught an exception while running start-queue-worker.", e);
            // Runs are submitted through ExecutorService.submit, so this rethrown exception is
            // captured in the returned Future rather than reaching the pool thread.
            throw new RuntimeException(e);
        } finally {
            // Runs on success and failure alike; the exists check keeps currentContext from being
            // called when no context is present.
            if (Contexts.exists()) {
                Contexts.currentContext().destroy();
            }
        }
    }
}
