/*
 * Opens a connection to the current domain's "slash" database. The host, port and credentials come
 * from the first shard loaded under "slash", and the database name is built from the domain id of
 * the current context. Connections are writable, auto-committing and use read-committed isolation.
 */
package com.cybozu.common.directory.service.impl;

import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.ConnectionService;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.directory.service.ILockoutDatabaseService;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.seasar.framework.container.annotation.tiger.Binding;
import org.seasar.framework.exception.SQLRuntimeException;

/**
 * slashスキーマの接続を取得します。
 *
 */
public class LockoutDatabaseServiceImpl implements ILockoutDatabaseService {

    @Binding
    private ConnectionService connectionService;

    @Binding
    private ShardService shardService;

    private static final boolean AUTO_COMMIT = true;

    private static final boolean READ_ONLY = false;

    /**
     * The shard is loaded again on each call, and an IOException from the shard service is
     * rethrown unchecked as IllegalStateException.
     */
    private Shard getShard() {
        try {
            return shardService.load("slash").get(0).get(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Connection getConnection() {
        Shard shard = getShard();
        // Read on every call, so the connection targets whichever domain the current context holds
        // at that moment, while the shard settings stay the same.
        String domainId = Contexts.currentContext().getDomainId();
        String dbName = DatabaseUtil.buildDatabaseName(domainId, "slash");
        ConnectionProperties props = ConnectionProperties.newBuilder()
                .setDatabase(dbName)
                .setHost(shard.getHost())
                .setPort(shard.getPort())
                .setUsername(shard.getUsername())
                .setPassword(shard.getPassword())
                .setReadOnly(READ_ONLY)
                .setAutoCommit(AUTO_COMMIT)
                .setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED)
                .build();
        // SQLException is wrapped in Seasar's unchecked SQLRuntimeException so callers need not
        // declare it.
        try {
            return connectionService.getConnection(props);
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        }
    }

}
