/*
 * Declares queue operations on records rather than entities. Only some methods take a Connection,
 * and unlike QueueDao none of them declares a checked exception.
 */
package com.cybozu.common.async.mq;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

public interface QueueLogic {

    long add(Connection con, QueueRecord entry);

    long addToFailedQueue(long failedEntryId, Cause cause);

    int delete(Collection<Long> ids);

    /**
     * Two lookups: by exact job names here, and by job-name prefix in getWithPrefix.
     */
    List<QueueRecord> get(Collection<String> jobNames, Collection<Long> rowIds, int limit);

    List<QueueRecord> getWithPrefix(String prefix, Collection<Long> rowIds, int limit);

    QueueRecord get(long id);

    List<SlashFailedQueueRecord> selectRecentFailedEntities(Connection con, int limit);

    int deleteFailedEntities(Connection con, int limit);

    int cleanUpStaled(Connection con);

    int count(Collection<String> jobNames);

    int count(Connection con, Collection<String> jobNames);

    boolean queueExists(Collection<String> jobNames, Collection<String> prefixes);
}
