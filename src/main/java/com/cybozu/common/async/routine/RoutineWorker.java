/*
 * A recurring job that, on each run, asks RoutineLogic for the routines matching the current time
 * and adds one queue record per routine through QueueLogic. Before any lookup it marks its
 * response to continue with a fixed-rate retry after the configured interval. Dependencies come
 * from container bindings or from the package-private setters.
 */
package com.cybozu.common.async.routine;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.RetryPolicy;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.Contexts;
import com.google.common.base.Optional;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * 定期スケジュールに登録されたジョブをキューにコピーするジョブです
 */
public class RoutineWorker extends AbstractJob {

    public static String JOB_NAME = "start-schedule-worker";

    @Binding
    private RoutineLogic routineLogic;

    @Binding
    private QueueLogic queueLogic;

    @Binding
    private IDatabaseService databaseService;

    /**
     * Retry delay read in init from the context properties; it is 1 when the property is absent.
     */
    private int interval;

    @Override
    public void init() throws Exception {
        Properties props = Contexts.currentContext().getProperties();
        // A non-numeric property value makes Integer.valueOf throw NumberFormatException, failing
        // init.
        interval = Integer.valueOf(props.getProperty("common.async.routine.interval", "1"));
    }

    @Override
    public void run(JobRequest req, JobResponse rsp) throws Exception {
        // Response settings come first so they are already in place on the early return when
        // nothing matches.
        rsp.setRetryAfter(interval);
        rsp.setRetryPolicy(RetryPolicy.FIXED_RATE);
        rsp.setAttemptLimit(0);
        rsp.setStatus(JobResponse.SC_CONTINUE);

        // Uses the current time in the default time zone.
        List<RoutineDto> entries = routineLogic.get(new DateTime());
        if (CollectionUtils.isEmpty(entries)) return;

        // A connection is opened only when there is something to enqueue, and try-with-resources
        // closes it even if a copy throws.
        try (Connection conn = databaseService.getShardForApplication(false).getConnection();) {
            // With autocommit each record is committed as it is added, so a failure partway leaves
            // the earlier records in the queue.
            conn.setAutoCommit(true);
            for (RoutineDto entry : entries) {
                copyToQueue(conn, entry);
            }
        }
    }

    private void copyToQueue(Connection conn, RoutineDto source) throws SQLException {
        // A routine without a message is enqueued with the text "{}" instead of null.
        String message = Optional.fromNullable(source.getMessage()).or("{}");
        QueueRecord record = QueueRecord.create(source.getJobName(), message);
        queueLogic.add(conn, record);
    }

    /**
     * Package-private setters let the three dependencies be supplied without the container.
     */
    void setRoutineLogic(RoutineLogic routineLogic) {
        this.routineLogic = routineLogic;
    }

    void setQueueLogic(QueueLogic queueLogic) {
        this.queueLogic = queueLogic;
    }

    void setDatabaseService(IDatabaseService databaseService) {
        this.databaseService = databaseService;
    }

}
