/*
 * Opens connections to the domain's "slash" database and ends transactions over every connection
 * the ConnectionService tracks. Both public connection methods build the database name from the
 * context's domain ID and use the first shard of the first shard list loaded for "slash".
 * getConnection gives a non-autocommit, serializable connection, and getReadOnlyConnection a
 * read-only, autocommit, read-committed one. commit, rollback and close act on all connections
 * from connectionService.getAll(), so they also cover connections this class did not open. Both
 * services are set through setters and context by binding; all three must be in place before any
 * call.
 */
package com.cybozu.common.sync.db.impl;

import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.ConnectionService;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardList;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.db.ISyncDatabaseService;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.seasar.framework.container.annotation.tiger.Binding;

public class SyncDatabaseServiceImpl implements ISyncDatabaseService {

  private ShardService contextShardService;

  private ConnectionService connectionService;

  @Binding private Context context;

  /**
   * Wraps SQLException in an unchecked RuntimeException, so the public getConnection can keep a
   * signature without throws.
   */
  private Connection getConnection(
      Shard shard, String database, boolean autoCommit, boolean readOnly, int txLevel) {
    try {
      return connectionService.getConnection(
          ConnectionProperties.newBuilder()
              .setShard(shard)
              .setDatabase(database)
              .setAutoCommit(autoCommit)
              .setReadOnly(readOnly)
              .setTransactionIsolation(txLevel)
              .build());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public Connection getConnection() {
    String domainId = context.getDomainId();
    Shard shard = getShardLocation();
    String databaseName = DatabaseUtil.buildDatabaseName(domainId, "slash");
    // Autocommit is off, so writes stay pending until commit() or rollback() is called on this
    // service.
    return getConnection(shard, databaseName, false, false, Connection.TRANSACTION_SERIALIZABLE);
  }

  /** {@inheritDoc} */
  @Override
  public Connection getReadOnlyConnection() throws SQLException {
    String domainId = context.getDomainId();
    Shard shard = getShardLocation();
    String databaseName = DatabaseUtil.buildDatabaseName(domainId, "slash");
    // Autocommit with read-only and read committed suits plain reads that need no explicit commit.
    return getConnection(shard, databaseName, true, true, Connection.TRANSACTION_READ_COMMITTED);
  }

  private Shard getShardLocation() {
    try {
      // Takes the first ShardList for "slash", then its first Shard; an IOException from loading
      // becomes a CBRuntimeException.
      ShardList shardList = contextShardService.load("slash").get(0);
      return shardList.get(0);
    } catch (IOException e) {
      throw new CBRuntimeException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void commit() throws SQLException {
    // Connections are committed one at a time; if one commit throws, the loop stops and later
    // connections are not reached.
    for (Connection con : connectionService.getAll().values()) {
      con.commit();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void rollback() throws SQLException {
    for (Connection con : connectionService.getAll().values()) {
      con.rollback();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void close() throws SQLException {
    for (Connection con : connectionService.getAll().values()) {
      con.close();
    }
  }

  public void setContextShardService(ShardService contextShardService) {
    this.contextShardService = contextShardService;
  }

  public void setConnectionService(ConnectionService connectionService) {
    this.connectionService = connectionService;
  }
}
