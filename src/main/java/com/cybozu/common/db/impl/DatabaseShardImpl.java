/*
 * Adapts one JDBC Connection that is already open to the shard interface's DataSource-style
 * methods: both getConnection overloads hand back that same object and ignore the credentials. The
 * log writer and login timeout are only stored and returned.
 */
package com.cybozu.common.db.impl;

import com.cybozu.common.db.IDatabaseShard;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * A shard whose connection is already open: every getConnection answers that connection.
 */
public class DatabaseShardImpl implements IDatabaseShard {

	/**
	 * Shared by every caller, so closing the result of any getConnection closes it for all of
	 * them.
	 */
	private final Connection connection;
	private PrintWriter logWriter;
	/**
	 * Kept only for getLoginTimeout; nothing here opens a connection that would use it.
	 */
	private int loginTimeout;

	public DatabaseShardImpl(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return connection;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.logWriter = out;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		this.loginTimeout = seconds;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to types of this object itself, not to the held connection.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("not a wrapper for " + iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
