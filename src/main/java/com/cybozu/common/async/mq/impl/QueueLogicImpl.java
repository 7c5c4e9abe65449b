/*
 * Reads and writes job-queue rows through QueueDao, plus a few direct SQL queries on the _queue
 * table. Methods that receive a Connection run on the caller's connection. The others open their
 * own auto-commit connection to the application shard through getConnection. addToFailedQueue is
 * the one that also writes elsewhere: it looks the job up and copies it, with its Cause, into a
 * failed queue over a separate "slash" connection. Entities returned by the DAO become QueueRecord
 * objects, and SQLException leaves as an unchecked exception, either RuntimeException or through
 * ThrowableUtil.propagate.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.async.mq.FailedQueueEntity;
import com.cybozu.common.async.mq.QueueDao;
import com.cybozu.common.async.mq.QueueEntity;
import com.cybozu.common.async.mq.QueueLogic;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.async.mq.SlashFailedQueueRecord;
import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.util.ThrowableUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.joda.time.MutableDateTime;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueLogicImpl implements QueueLogic {

    private static final Logger log = LoggerFactory
            .getLogger(QueueLogicImpl.class);

    /**
     * Days added to the current time in cleanUpStaled; being negative, it puts the cutoff 30 days
     * in the past.
     */
    private static final int STALED_OFFSET = -30;

    @Binding
    private QueueDao queueDao;

    @Binding
    private IDatabaseService databaseService;

    /**
     * Takes a read-only or writable connection from the application shard, as isReadOnly requests,
     * and turns on auto-commit so each statement here takes effect without an explicit commit.
     */
    private Connection getConnection(boolean isReadOnly) throws SQLException {
        Connection conn = databaseService.getShardForApplication(isReadOnly)
                .getConnection();
        conn.setAutoCommit(true);
        return conn;
    }

    @VisibleForTesting
    Connection newSlashConnection(boolean isReadOnly) throws SQLException {
        ConnectionProperties.Builder builder;
        try {
            builder = DatabaseUtil.newConnectionPropertiesBuilder("slash");
            builder.setReadOnly(isReadOnly);
            builder.setAutoCommit(true);

            return DatabaseUtil.newConnection(builder.build());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long add(Connection conn, QueueRecord dto) {
        long id = 0;
        try {
            id = queueDao.insert(conn, dto.toEntity());
        } catch (SQLException e) {
            ThrowableUtil.propagate(e);
        }
        return id;
    }

    @Override
    public long addToFailedQueue(long id, Cause cause) {
        try {
            // The job is read again from the queue shard by id, so the failed copy is built from
            // the stored row and not from caller data.
            QueueRecord record = get(id);
            // A missing job is not an exception: the id is logged, with the cause's error number,
            // message and thread name when a cause is given, and -1 is returned to show that no
            // failed row was written.
            if (record == null) {
                StringBuilder builder = new StringBuilder();
                builder.append("Cannot find job. id : ").append(id);
                if (cause != null) {
                    builder.append(", errorNumber : ")
                            .append(cause.getErrorNumber());
                    builder.append(", message : ").append(cause.getMessage());
                    builder.append(", threadName : ")
                            .append(cause.getThreadName());
                }
                log.error(builder.toString());
                return -1;
            }

            // cause is not null-checked on this path; it is passed to valueOf as it is.
            FailedQueueEntity entity = FailedQueueEntity.valueOf(
                    record.toEntity(), cause);

            // Failed jobs are written to the separate slash database, not the application shard;
            // try-with-resources closes this dedicated connection after the insert.
            try (Connection conn = newSlashConnection(false)) {
                return queueDao.insertFailedQueue(conn, entity);
            }

        } catch (SQLException e) {
            ThrowableUtil.propagate(e);
        }
        return -1;
    }

    @Override
    public List<QueueRecord> get(Collection<String> jobNames,
            Collection<Long> rowIds, int limit) {

        List<QueueEntity> rows;
        try {
            Connection conn = getConnection(true);
            rows = queueDao.selectRows(conn, jobNames, rowIds, limit);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Rows are converted one at a time into a linked list, keeping the order in which the DAO
        // returned them.
        List<QueueRecord> records = Lists.newLinkedList();
        for (QueueEntity row : rows) {
            records.add(QueueRecord.create(row));
        }
        return records;
    }

    @Override
    public List<QueueRecord> getWithPrefix(String prefix,
            Collection<Long> rowIds, int limit) {

        List<QueueEntity> rows;
        try {
            Connection conn = getConnection(true);
            // Same flow as the jobNames overload, but job names are matched through the DAO's
            // starts-with query for the given prefix.
            rows = queueDao.selectRowsStartsWith(conn, prefix, rowIds, limit);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        List<QueueRecord> records = Lists.newLinkedList();
        for (QueueEntity entity : rows) {
            records.add(QueueRecord.create(entity));
        }
        return records;
    }

    @Override
    public QueueRecord get(long id) {
        try {
            Connection conn = getConnection(true);
            // Returns null when no row has this id; SQL failures surface as RuntimeException.
            QueueEntity entity = queueDao.selectById(conn, id);
            if (entity == null) {
                return null;
            }
            return QueueRecord.create(entity);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int delete(Collection<Long> ids) {
        int numRows = 0;
        try {
            Connection conn = getConnection(false);
            numRows = queueDao.deleteByIds(conn, ids);

        } catch (SQLException e) {
            ThrowableUtil.propagate(e);

        }
        return numRows;
    }

    @Override
    public List<SlashFailedQueueRecord> selectRecentFailedEntities(
            Connection conn, int limit) {

        // Only rows for the mailSender job are read; how limit picks the recent rows is up to the
        // DAO query.
        List<String> mailJobs = Lists.newArrayList("mailSender");
        try {
            return queueDao.selectRecentFailedEntities(conn, mailJobs, limit);
        } catch (SQLException e) {
            throw ThrowableUtil.propagate(e);
        }
    }

    @Override
    public int deleteFailedEntities(Connection conn, int limit) {

        // First reads up to limit failed mailSender records through selectRecentFailedEntities.
        // Their ids are then passed as exceptIds to the delete, so the rows just selected are the
        // ones the delete is told to exclude. With limit 0, or when nothing is selected, the
        // exclusion list is empty.
        List<SlashFailedQueueRecord> records = selectRecentFailedEntities(conn,
                limit);

        List<Long> exceptIds = Lists.newArrayList();
        for (SlashFailedQueueRecord record : records) {
            exceptIds.add(record.getId());
        }
        List<String> mailJobs = Lists.newArrayList("mailSender");
        try {
            return queueDao.deleteFailedEntities(conn, mailJobs, exceptIds);
        } catch (SQLException e) {
            throw ThrowableUtil.propagate(e);
        }
    }

    @Override
    public int cleanUpStaled(Connection conn) {
        // The cutoff is now minus 30 days in the JVM default time zone; only the httpJob job name
        // is passed to deleteStaled with it.
        MutableDateTime dt = new MutableDateTime();
        dt.addDays(STALED_OFFSET);
        try {
            return queueDao
                    .deleteStaled(conn, Lists
                            .newArrayList("httpJob"),
                            dt.toDateTime());
        } catch (SQLException e) {
            throw ThrowableUtil.propagate(e);
        }
    }

    @Override
    public int count(Collection<String> jobNames) {
        try {
            // Opens a read-only shard connection and delegates to the overload that takes a
            // connection.
            return count(getConnection(true), jobNames);
        } catch (SQLException e) {
            throw ThrowableUtil.propagate(e);
        }
    }

    @Override
    public int count(Connection conn, Collection<String> jobNames) {
        List<SQLParameter> params = Lists.newArrayList();

        String sql = null;
        // With null or empty jobNames, sql stays null and countRows gets no condition. Otherwise
        // one parameter is added per name: for {a, b}, the IN clause is sized 2 and is bound to a
        // and b.
        if (CollectionUtils.isNotEmpty(jobNames)) {
            sql = "WHERE " + SQLUtil.buildInClause("jobName", true, jobNames.size());
            for (String jobName : jobNames) {
                params.add(new SQLParameter(jobName));
            }
        }

        try {
            return SQLUtil.countRows(conn, "_queue", sql, params);
        } catch (SQLException e) {
            throw ThrowableUtil.propagate(e);
        }
    }

    @Override
    public boolean queueExists(Collection<String> jobNames,
            Collection<String> prefixes) {
        try {
            return queueExists(getConnection(true), jobNames, prefixes);
        } catch (SQLException e) {
            throw ThrowableUtil.propagate(e);
        }
    }

    @VisibleForTesting
    boolean queueExists(Connection conn, Collection<String> jobNames,
            Collection<String> prefixes) throws SQLException {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<>();

        sql.append("SELECT EXISTS (SELECT id FROM ")
                .append("_queue").append(" WHERE ");

        // jobNames is used without a null check, so callers must pass a collection; its values are
        // bound as they are.
        sql.append(SQLUtil.buildInClause("jobName", true, jobNames.size()));
        params.addAll(jobNames);

        if (prefixes != null) {
            for (String prefix : prefixes) {
                sql.append(" OR ");
                // buildLikeClause appends to sql and fills a fresh SQLParameter list. The raw
                // values are taken out with getValue because QueryRunner binds plain objects.
                List<SQLParameter> sqlParams = new ArrayList<>();
                SQLUtil.buildLikeClause(sql, sqlParams,
                        Lists.newArrayList("jobName"),
                        Lists.newArrayList(prefix), SQLUtil.MatchType.PREFIX);
                for (SQLParameter p : sqlParams) {
                    params.add(p.getValue());
                }
            }
        }

        sql.append(")");

        QueryRunner runner = new QueryRunner();
        Number count = runner.query(conn, sql.toString(), new ScalarHandler<Number>(),
                params.toArray());
        // Any value above 0 means at least one matching queue row exists; a null result counts as
        // false.
        return count != null && count.longValue() > 0;
    }

    /*-----------------
     * accessor
     -----------------*/
    protected void setQueueDao(QueueDao queueDao) {
        this.queueDao = queueDao;
    }

    protected void setDatabaseService(IDatabaseService databaseService) {
        this.databaseService = databaseService;
    }

}
