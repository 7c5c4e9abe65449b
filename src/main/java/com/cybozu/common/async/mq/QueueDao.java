/*
 * Declares JDBC operations on the queue and failed-queue tables. Each method runs on a Connection
 * the caller supplies and may throw SQLException. Selects take job names or a job-name prefix, row
 * ids and a row limit; deletes work by ids, by job names or by a cutoff time.
 */
package com.cybozu.common.async.mq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface QueueDao {

    long insert(Connection con, QueueEntity entity) throws SQLException;

    int deleteByIds(Connection con, Collection<Long> ids) throws SQLException;

    QueueEntity selectById(Connection con, long id) throws SQLException;

    List<QueueEntity> selectRows(Connection con, Collection<String> jobNames,
            Collection<Long> rowIds, int limit) throws SQLException;

    List<QueueEntity> selectRowsStartsWith(Connection con, String partialJobName,
            Collection<Long> ids, int limit) throws SQLException;

    long insertFailedQueue(Connection con, QueueEntity entity) throws SQLException;

    List<SlashFailedQueueRecord> selectRecentFailedEntities(Connection con,
            Collection<String> jobNames, int limit) throws SQLException;

    int deleteFailedEntities(Connection con, Collection<String> jobNames, Collection<Long> ids)
            throws SQLException;

    /**
     * The cutoff is a Joda DateTime named lastBefore, passed together with the job names that
     * scope the delete.
     */
    int deleteStaled(Connection con, Collection<String> jobNames, DateTime lastBefore)
            throws SQLException;
}
