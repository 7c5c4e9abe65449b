/*
 * Runs one job from a JobFactory as a Callable and repeats attempts until the job's response
 * status says to stop. call() sets up an id and logging, and turns an Error into a JVM exit.
 * doCall() brackets the job with observer start/stop notices. run() loops: each pass gets a fresh
 * request and response from the factory, runs the job, forces a retry status on an exception, and
 * lets shouldExit() decide from the status and attempt counts. If the loop does not exit, it
 * sleeps as the response's RetryPolicy says. Final failures go to the failed queue through
 * QueueLogic, or only to the log for routine or id-less requests.
 */
package com.cybozu.common.async;

import com.cybozu.common.async.impl.JobControlServiceImpl;
import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JobRunner : a task to run logics defined in a job following policy of how to retry the job.
 *
 */
public class JobRunner implements Callable<Integer> {

    private final static Logger log = LoggerFactory.getLogger(JobRunner.class);

    private final JobFactory factory;
    /**
     * All lifecycle notices in this class go through this chain; getObservers hands out a new
     * LinkedList copy, so callers cannot change the chain through it.
     */
    private final ChainJobObserver observers = new ChainJobObserver();

    /**
     * Only stored here for whoever submitted this runner to an executor; nothing in this class
     * reads it.
     */
    private Future<?> future;
    /**
     * Assigned at the start of call(), so it is null before then and toJobName shows "name:null".
     */
    private String id;
    /**
     * Sums the milliseconds of every attempt across the loop, measured from before notifyRun, so
     * time spent in pause observers counts too; sleeps between attempts do not.
     */
    private long processTime;
    /**
     * False while doCall is in progress; set to true only when job init, the whole attempt loop
     * and job destroy all finish without throwing.
     */
    private AtomicBoolean removable = new AtomicBoolean(false);

    public JobRunner(JobFactory factory) {
        Validate.notNull(factory);
        this.factory = factory;
    }

    public void addObserver(JobObserver observer) {
        observers.add(observer);
    }

    public List<JobObserver> getObservers() {
        return Lists.newLinkedList(observers);
    }

    public String getName() {
        return factory.getJobName();
    }

    public String getId() {
        return id;
    }

    /**
     * Hook for subclasses, run before the id exists, so getId() still returns null inside it on
     * the first call.
     */
    protected void init() {
        // nothing to do
    }

    /**
     * Hook for subclasses, run in call()'s finally block on every path that returns or throws.
     */
    protected void destroy() {
        // nothing to do
    }

    @Override
    public Integer call() throws Exception {
        try {
            init();
            // Four random letters, lowercased, then the thread id, for example "qzkd-17" on thread
            // 17; the random part separates runs on the same thread.
            id = RandomStringUtils.randomAlphabetic(4).toLowerCase() + "-" + Thread.currentThread().getId();

            final String message = "initialized - " + toJobName();
            // Jobs whose name contains "QueueProcessor" log their start and end at debug level;
            // all others log at info.
            if (isHandler()) {
                log.info(message);
            } else {
                log.debug(message);
            }

            doCall();

        } catch (Error e) {
            // The finally block makes the process exit with status 1 even if logging the Error
            // itself throws.
            try {
                log.error("DEADLY ERROR - " + toJobName(), e);

            } finally {
                System.exit(1);
            }

        } catch (InterruptedException e) {
            // Interruption is logged at info, not error, and rethrown unchanged so the executor
            // sees it.
            log.info("interrupted - " + toJobName());
            throw e;

        } catch (Throwable t) { // NOSONAR
            log.error("error - " + toJobName(), t);
            // Checked exceptions are rethrown as they are; any other Throwable that is neither an
            // Error nor an Exception is wrapped in a RuntimeException by propagate.
            Throwables.propagateIfInstanceOf(t, Exception.class);
            Throwables.propagate(t);

        } finally {
            final String message = "destroy - " + toJobName() + " time= " + processTime + " ms";
            if (isHandler()) {
                log.info(message);
            } else {
                log.debug(message);
            }

            destroy();
        }

        return 0;
    }

    public void doCall() throws Exception {
        // The job comes from the factory before notifyStart, so if getJob throws, observers get
        // neither a start nor a stop notice.
        Job job = factory.getJob();

        observers.notifyStart(this);
        removable.set(false);

        try {
            try {
                job.init();
                run(job);

            } finally {
                job.destroy();
            }

            removable.set(true);

        } finally {
            // In the outer finally, so every start notice is paired with a stop, even when
            // job.init or the loop throws.
            observers.notifyStop(this);
        }
    }

    private boolean isHandler() {
        return !factory.getJobName().contains("QueueProcessor");
    }

    private void run(Job job) throws InterruptedException {
        while (true) {
            // A new request and response are taken on every pass, so attempt counts and statuses
            // come from the factory and are not carried over by this loop.
            final JobRequest req = factory.getJobRequest();
            final JobResponse rsp = factory.getJobResponse();
            Exception ex = null;

            // Checked before every attempt, including the first, so a disabled queue job ends
            // without running at all.
            if (shouldStopJob(req)) {
                break;
            }

            // Taken before notifyRun, so a pause observer's wait counts toward processTime and
            // toward the elapsed time that the retry sleep uses.
            long startTime = System.currentTimeMillis();

            // run & retry until exit status
            observers.notifyRun(this);
            try {
                try {
                    job.run(req, rsp);
                } finally {
                    // clean() runs after every attempt, whether run succeeded or threw.
                    job.clean();
                }

            } catch (Exception e) {
                // Interruption leaves the loop instead of being treated as a retryable failure.
                Throwables.propagateIfInstanceOf(e, InterruptedException.class);

                log.warn("Caught an exception while running a job - " + toJobName(), e);
                // Any other exception turns the attempt into a retry; the exception is kept so a
                // retry-over cause can carry it.
                rsp.setStatus(JobResponse.SC_RETRY);
                ex = e;
            }
            processTime += (System.currentTimeMillis() - startTime);

            if (shouldExit(req, rsp, ex)) {
                break;
            }

            // Example: retryAfter 5 is turned into 5000 ms; if the attempt took 1200 ms,
            // FIXED_RATE sleeps 3800 ms and FIXED_DELAY sleeps 5000 ms.
            long lastElapsedTime = System.currentTimeMillis() - startTime;
            long waitTime = rsp.getRetryPolicy().getSleepTime(lastElapsedTime,
                    rsp.getRetryAfter() * 1000); // msec
            Thread.sleep(waitTime);
        }
    }

    public String toJobName() {
        return factory.getJobName() + ":" + id;
    }


    /**
     * Used when the attempt limit is reached; the cause includes the last exception only if the
     * final attempt threw.
     */
    private Cause createRetryOverCause(int attemptCount, Exception ex) {
        final String message = "Cannot continue any more. attemptCount=" + attemptCount + " - " + toJobName();
        log.warn(message);

        Cause cause;
        if (ex == null) {
            cause = getCause("RETRY-OVER", message);
        } else {
            cause = getCause("RETRY-OVER", message, ex);
        }
        return cause;
    }

    @VisibleForTesting
    private JobControlService jobControlService = new JobControlServiceImpl();

    /**
     * Only Queue-type requests consult the control service; Routine and Internal jobs are never
     * stopped here.
     */
    private boolean shouldStopJob(JobRequest req) {
        if (req.getJobType() == JobType.Queue && jobControlService.isJobDisabled(getContext())) {
            log.info("Job is stopped ({})", toJobName());
            return true;
        }

        return false;
    }

    /**
     * Maps the response status to an observer notice and an exit decision. An attemptLimit of 0 or
     * less means no limit. Example: limit 3 with attemptCount 3 exits with RETRY-OVER, while
     * attemptCount 2 loops again.
     */
    private boolean shouldExit(JobRequest req, JobResponse rsp, Exception ex) {
        final int attemptCount = req.getAttemptCount();
        final int attemptLimit = rsp.getAttemptLimit();
        final int status = rsp.getStatus();

        if (queueLogic == null) {
            // Fetched from the component container on first use unless a test has set the field.
            queueLogic = S2Util.getComponent(QueueLogic.class);
        }

        switch (status) {
            case JobResponse.SC_TERMINATE:
                observers.notifyTerminate(this);
                return true;

            case JobResponse.SC_ABORT:
                observers.notifyAbort(this);
                // The cause comes from the response, or an "UNKNOWN" cause when the job set none.
                addToFailedQueue(req, getCause(rsp));
                return true;

            case JobResponse.SC_RETRY:
                observers.notifyRetry(this);
                if (0 < attemptLimit && attemptLimit <= attemptCount) {
                    addToFailedQueue(req, createRetryOverCause(attemptCount, ex));
                    return true;
                }
                log.info("Retry job. attemptCount=" + attemptCount + " - " + toJobName());
                return false;

            case JobResponse.SC_CONTINUE:
                observers.notifyContinue(this);
                // Same limit check as for retry, but without the info log; the loop then sleeps
                // the same way before the next pass.
                if (0 < attemptLimit && attemptLimit <= attemptCount) {
                    addToFailedQueue(req, createRetryOverCause(attemptCount, ex));
                    return true;
                }
                return false;

            case JobResponse.SC_SUCCESS:
                observers.notifySuccess(this);
                return true;

            default:
                // A status outside the known constants aborts the job with an UNKNOWN-STATUS
                // cause.
                final String causeMessage = "Aborting due to unknown status. " + status + " - " + toJobName();
                addToFailedQueue(req, getCause("UNKNOWN-STATUS", causeMessage));
                log.error(causeMessage);
                return true;
        }
    }


    @VisibleForTesting
    QueueLogic queueLogic;

    /**
     * Routine jobs and jobs that did not come from the queue have no queue row, so their failures
     * are only logged.
     */
    @VisibleForTesting
    void addToFailedQueue(JobRequest request, Cause cause) {
        // A queue row is updated only when the request has an id and is not Routine; otherwise the
        // failure is only logged.
        if (isRoutine(request) || request.getId() == null) {
            writeRoutineJobFailedLog(cause);

        } else {
            queueLogic.addToFailedQueue(request.getId(), cause);
        }
    }

    private boolean isRoutine(final JobRequest request) {
        return JobType.Routine.equals(request.getJobType());
    }

    /**
     * Tolerates a null cause and then logs only the runner id.
     */
    private void writeRoutineJobFailedLog(Cause cause) {
        StringBuilder builder = new StringBuilder();
        builder.append("The routine job is failed! id : ").append(getId());
        if (cause != null) {
            builder.append(", errorNumber : ").append(cause.getErrorNumber());
            builder.append(", message : ").append(cause.getMessage());
            builder.append(", threadName : ").append(cause.getThreadName());
        }
        log.error(builder.toString());
    }

    private Cause getCause(String errorNumber, String message) {
        final Cause cause = Cause.valueOf(errorNumber, message);
        cause.setJobId(getId());
        return cause;
    }

    private Cause getCause(String errorNumber, String message, Exception ex) {
        final Cause cause = Cause.valueOf(errorNumber, message, ex);
        cause.setJobId(getId());
        return cause;
    }

    /**
     * Writes the cause, or the fallback, back into the response so the response also carries this
     * runner's job id.
     */
    private Cause getCause(JobResponse response) {
        Cause cause = response.getCause();
        if (cause == null) {
            cause = Cause.valueOf("UNKNOWN", "unknown");
        }
        cause.setJobId(getId());
        response.setCause(cause);
        return cause;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public Future<?> getFuture() {
        return future;
    }

    /**
     * Reads whatever Contexts reports as current at call time; the value is not captured when the
     * runner is built.
     */
    public Context getContext() {
        return Contexts.currentContext();
    }

    public boolean isRemovable() {
        return removable.get();
    }

    void setJobControlService(JobControlService jobControlService) {
        this.jobControlService = jobControlService;
    }

}
