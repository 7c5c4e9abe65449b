/*
 * Stores queue rows in the "_queue" table and failed-job rows in "_failed_queue" over JDBC,
 * building each SQL string by hand and binding values through Commons DbUtils' QueryRunner.
 * Inserts go through prepare, which collects column names and values side by side, and
 * createInsertQuery then turns that column list into an INSERT or REPLACE; the generated key is
 * written back onto the entity. The query methods for "_queue" share one selectRows that appends
 * an optional id filter and a LIMIT to a caller-supplied WHERE fragment. Callers supply the
 * Connection, and this class never commits or closes it.
 */
package com.cybozu.common.async.mq.impl;

import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.async.mq.FailedQueueEntity;
import com.cybozu.common.async.mq.QueueDao;
import com.cybozu.common.async.mq.QueueEntity;
import com.cybozu.common.async.mq.SlashFailedQueueRecord;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.db.sql.ps.StatementFactory;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;

public class QueueDaoImpl implements QueueDao {
    public static final String TABLE_NAME = "_queue";
    public static final String FAILED_TABLE_NAME = "_failed_queue";

    /**
     * Built without a DataSource, so every call must pass a Connection; the runner only fills and
     * executes statements on it.
     */
    private final QueryRunner queryRunner;

    public QueueDaoImpl() {
        queryRunner = new QueryRunner();
    }

    /**
     * The id comes from the first generated-key column; if the driver returns no key, an
     * SQLException is thrown even though executeUpdate has already run.
     */
    private long insert(String table, Connection conn, QueueEntity entity) throws SQLException {
        List<Object> params = Lists.newLinkedList();
        List<String> columns = Lists.newArrayList();
        prepare(entity, columns, params);
        // A FailedQueueEntity is written with REPLACE, every other entity with INSERT; the SQL and
        // the bound values come from the same two lists, so placeholders and values line up by
        // position.
        String sql = createInsertQuery(table, columns, (entity instanceof FailedQueueEntity));
        try (PreparedStatement ps = StatementFactory.getStatement(conn, sql, Statement.RETURN_GENERATED_KEYS)) {
            queryRunner.fillStatement(ps, params.toArray(new Object[params.size()]));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                if (rs.next())
                    entity.setId(rs.getLong(1));
                else
                    throw new SQLException("Failed to generate id.");
            }
        }
        // The same id has already been set on the entity, so the caller's object carries it too.
        return entity.getId();
    }

    /**
     * Example: columns [jobName, message] with useReplace false gives "INSERT INTO _queue(jobName,
     * message) VALUES " followed by whatever SQLUtil.buildTuple(2) produces for two values.
     */
    private String createInsertQuery(String table, List<String> columns, boolean useReplace) {
        StringBuilder sql = new StringBuilder();
        if (useReplace)
            sql.append("REPLACE ");
        else
            sql.append("INSERT ");
        sql.append("INTO ").append(table).append("(").append(StringUtils.join(columns, ", ")).append(") ");
        sql.append("VALUES ").append(SQLUtil.buildTuple(columns.size()));
        return sql.toString();
    }

    /**
     * Columns and params are appended in lockstep, so index i of one list belongs to index i of
     * the other. jobName is always added, even when null; message and ctime are added only when
     * non-null, so the table supplies their value otherwise.
     */
    private void prepare(QueueEntity entity, List<String> columns, List<Object> params) {
        Validate.notNull(entity);
        Validate.notNull(columns);
        Validate.notNull(params);
        columns.add("jobName");
        params.add(entity.getJobName());
        if (entity.getMessage() != null) {
            columns.add("message");
            params.add(entity.getMessage());
        }
        if (entity.getCreateTime() != null) {
            columns.add("ctime");
            params.add(entity.getCreateTime());
        }
        // Failed entities never get a ptime column; only plain queue entities do.
        if (entity instanceof FailedQueueEntity) {
            prepareForFailedQueue((FailedQueueEntity) entity, columns, params);
        } else {
            if (entity.getPublishTime() != null) {
                columns.add("ptime");
                params.add(entity.getPublishTime());
            }
        }
    }

    /**
     * appName is taken from the current database context, not from the entity; when the cause is
     * null the method stops after queueId and all cause columns are left out of the statement.
     */
    private void prepareForFailedQueue(FailedQueueEntity entity, List<String> columns, List<Object> params) {
        columns.add("appName");
        params.add(Contexts.currentContext().getApplicationName());

        columns.add("queueId");
        params.add(entity.getQueueId());

        Cause cause = entity.getCause();
        if (cause == null)
            return;

        columns.add("stacktrace");
        // getFullStackTrace renders the exception and its nested causes as one string.
        params.add(ExceptionUtils.getFullStackTrace(cause.getException()));

        columns.add("threadName");
        params.add(cause.getThreadName());

        columns.add("jobId");
        params.add(cause.getJobId());

        columns.add("errorNumber");
        params.add(cause.getErrorNumber());

        columns.add("causeMessage");
        params.add(cause.getMessage());
    }

    @Override
    public long insertFailedQueue(Connection conn, QueueEntity entity) throws SQLException {
        return insert(FAILED_TABLE_NAME, conn, entity);
    }

    @Override
    public long insert(Connection conn, QueueEntity entity) throws SQLException {
        return insert(TABLE_NAME, conn, entity);
    }

    @Override
    public int deleteByIds(Connection conn, Collection<Long> ids) throws SQLException {
        // A null or empty collection returns 0 without touching the database, which also avoids
        // building an empty IN list.
        if (CollectionUtils.isEmpty(ids))
            return 0;

        String sql =
                new StringBuilder("DELETE FROM ").append(TABLE_NAME).append(" WHERE ").append(SQLUtil.buildInClause("id", true, ids.size()))
                        .toString();

        return queryRunner.update(conn, sql, ids.toArray(new Object[ids.size()]));
    }

    /**
     * The AS aliases map ctime and ptime onto the createTime and publishTime bean properties;
     * BeanHandler returns null when no row has this id.
     */
    @Override
    public QueueEntity selectById(Connection conn, long id) throws SQLException {
        String sql =
                new StringBuilder().append("SELECT ").append("id, message, jobName, ctime AS createTime, ptime AS publishTime")
                        .append(" FROM ").append(TABLE_NAME)
                        .append(" WHERE id = ?")
                        .toString();

        return queryRunner.query(conn, sql, new BeanHandler<QueueEntity>(QueueEntity.class), id);
    }

    /**
     * aCondition is pasted verbatim as the WHERE text, and conditionParams must match its
     * placeholders in order. Bound values follow the order condition params, row ids, limit; e.g.
     * jobNames [a, b], rowIds [5], limit 10 binds a, b, 5, 10.
     */
    public List<QueueEntity> selectRows(Connection conn, Collection<Long> rowIds, int limit, String aCondition,
            Collection<? extends Object> conditionParams) throws SQLException {

        StringBuilder sql =
                new StringBuilder().append("SELECT ").append("id, message, jobName, ctime AS createTime, ptime AS publishTime")
                        .append(" FROM ").append(TABLE_NAME)
                        .append(" WHERE ").append(aCondition);

        List<Object> params = Lists.newLinkedList();
        params.addAll(conditionParams);
        if (CollectionUtils.isNotEmpty(rowIds)) {
            sql.append(" AND ").append(SQLUtil.buildInClause("id", false, rowIds.size()));
            params.addAll(rowIds);
        }
        // Rows come back in ascending id order and the limit is bound as a parameter.
        sql.append(" ORDER BY id ASC LIMIT ?");
        params.add(limit);
        return queryRunner.query(conn, sql.toString(), new BeanListHandler<QueueEntity>(QueueEntity.class), params.toArray(new Object[params.size()]));
    }

    @Override
    public List<QueueEntity> selectRows(Connection conn, Collection<String> jobNames, Collection<Long> rowIds, int limit) throws SQLException {

        // Validate.notEmpty throws IllegalArgumentException for a null or empty collection, so the
        // IN list always has at least one entry.
        Validate.notEmpty(jobNames);
        return selectRows(conn, rowIds, limit, SQLUtil.buildInClause("jobName", true, jobNames.size()), jobNames);
    }

    @Override
    public List<QueueEntity> selectRowsStartsWith(Connection conn, String prefix, Collection<Long> rowIds, int limit) throws SQLException {

        // buildLikeClause writes a prefix LIKE condition on jobName into sql and its values into
        // sqlParams; the loop unwraps those into plain objects in the same order for selectRows.
        StringBuilder sql = new StringBuilder();
        List<SQLParameter> sqlParams = new ArrayList<SQLParameter>();
        SQLUtil.buildLikeClause(sql, sqlParams, Lists.newArrayList("jobName"), Lists.newArrayList(prefix), SQLUtil.MatchType.PREFIX);
        List<Object> params = Lists.newLinkedList();

        for (SQLParameter sqlParam : sqlParams) {
            params.add(sqlParam.getValue());
        }
        return selectRows(conn, rowIds, limit, sql.toString(), params);
    }

    @Override
    public List<SlashFailedQueueRecord> selectRecentFailedEntities(Connection conn, Collection<String> jobNames, int limit) throws SQLException {
        // checkArgument throws IllegalArgumentException when jobNames is null or empty.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(jobNames));

        StringBuilder sqlBuilder =
                new StringBuilder().append("SELECT * FROM ").append(FAILED_TABLE_NAME)
                        .append(" WHERE ").append(SQLUtil.buildInClause("jobName", true, jobNames.size()))
                        .append(" ORDER BY ctime DESC, id ASC LIMIT ?");

        List<Object> params = Lists.newLinkedList();
        params.addAll(jobNames);
        params.add(limit);

        return queryRunner.query(conn, sqlBuilder.toString(), new BeanListHandler<SlashFailedQueueRecord>(SlashFailedQueueRecord.class),
                params.toArray(new Object[params.size()]));
    }

    @Override
    public int deleteFailedEntities(Connection conn, Collection<String> jobNames, Collection<Long> exceptIds) throws SQLException {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(jobNames));

        StringBuilder sqlBuilder =
                new StringBuilder().append("DELETE FROM ").append(FAILED_TABLE_NAME)
                        .append(" WHERE ").append(SQLUtil.buildInClause("jobName", true, jobNames.size()));

        List<Object> params = Lists.newLinkedList();
        params.addAll(jobNames);

        // exceptIds is optional; when it is null or empty, every failed row for the given job
        // names is deleted.
        if (CollectionUtils.isNotEmpty(exceptIds)) {
            sqlBuilder.append(" AND ").append(SQLUtil.buildInClause("id", false, exceptIds.size()));
            params.addAll(exceptIds);
        }

        return queryRunner.update(conn, sqlBuilder.toString(), params.toArray(new Object[params.size()]));
    }

    @Override
    public int deleteStaled(Connection conn, Collection<String> jobNames, DateTime beforeThis) throws SQLException {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(jobNames));

        StringBuilder sqlBuilder =
                new StringBuilder().append("DELETE FROM ").append(FAILED_TABLE_NAME)
                        .append(" WHERE ").append(SQLUtil.buildInClause("jobName", true, jobNames.size()))
                        .append(" AND ctime <  ? LIMIT 100");

        List<Object> params = Lists.newLinkedList();
        params.addAll(jobNames);
        // beforeThis must be non-null, since toDate is called on it to get a java.util.Date for
        // binding.
        params.add(beforeThis.toDate());

        return queryRunner.update(conn, sqlBuilder.toString(), params.toArray(new Object[params.size()]));
    }
}
