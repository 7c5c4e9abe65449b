/*
 * Contract for commit, rollback and reaching shards by application and key, either one shard at a
 * time or by running callbacks over a key range or key array.
 */
package com.cybozu.common.db;

import java.sql.SQLException;

public interface IDatabaseService {
    void commit() throws SQLException;
    void rollback() throws SQLException;
    IDatabaseShard getShardFor(String appName, long key, boolean readOnly) throws SQLException, WriteConstraintException;
    IDatabaseShard getShardForApplication(boolean readOnly);

    void accessByKeyRange(String appName, long from, long to, boolean readOnly, AccessByKeyRangeCallback callback) throws SQLException, WriteConstraintException;
    void accessByKeys(String appName, long[] ids, boolean readOnly, AccessByKeysCallback callback) throws SQLException, WriteConstraintException;
}
