/*
 * Wraps a JDBC Connection and forwards each call to it, but every request for a Statement,
 * PreparedStatement or CallableStatement first goes through recovered(), which may swap the inner
 * connection for a new one. The swap happens only while autocommit is on and the wrapper is not
 * closed, so work in an open transaction is not moved to a new session. Every other call, commit
 * and rollback included, goes straight to whichever connection is current. That inner connection
 * is the one mutable state the methods share, and no method here synchronizes on it.
 */
package com.cybozu.common.db.impl;

import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.sql.SQLUtil;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A connection that reconnects, under the same properties and timeout, when a statement is asked
 * of it while its link to the server is lost outside a transaction.
 */
public class RecoverableConnectionImpl implements Connection {

	private static final Logger log = LoggerFactory.getLogger(RecoverableConnectionImpl.class);

	// seconds that the check of the link may take
	private static final int VALIDATION_TIMEOUT = 5;

	/**
	 * Passed to DatabaseUtil.newConnection so the replacement uses the same settings; host, port
	 * and database name also go into the warning.
	 */
	private final ConnectionProperties props;
	private final long timeout;
	/**
	 * Not final: recovered() replaces it after a lost link, and statements created before that
	 * stay bound to the old connection.
	 */
	private Connection connection;
	/**
	 * Set by close() and never cleared, so a closed wrapper never reconnects; the inner
	 * connection's own closed state is not consulted.
	 */
	private boolean closed;

	/**
	 * @param connection an open connection
	 * @param props the properties it was opened with
	 * @param timeout milliseconds a reconnection may take; 0 retries without limit
	 */
	public RecoverableConnectionImpl(Connection connection, ConnectionProperties props, long timeout) {
		this.connection = connection;
		this.props = props;
		this.timeout = timeout;
	}

	/**
	 * Gives the current inner connection with no link check; used by every call that must act on
	 * the session as it is.
	 */
	private Connection delegate() {
		return connection;
	}

	private Connection recovered() throws SQLException {
		// The checks short-circuit left to right: a closed wrapper skips them all, and
		// getAutoCommit is asked before isValid, so inside a transaction no validation round trip
		// is made and no reconnection can drop uncommitted work.
		if (!closed && connection.getAutoCommit() && !connection.isValid(VALIDATION_TIMEOUT)) {
			log.warn("connection lost - reconnect to " + props.getHost() + ":" + props.getPort() + "/" + props.getDatabaseName());
			// The old connection goes to SQLUtil.close before the new one is opened; if opening
			// then throws, the exception propagates and the field still holds the old connection.
			SQLUtil.close(connection);
			// The result of newConnection is cast to this class and only its inner connection is
			// kept, so the object the caller holds stays the same; any other return type throws
			// ClassCastException.
			connection = ((RecoverableConnectionImpl) DatabaseUtil.newConnection(props, timeout)).connection;
		}
		return connection;
	}

	@Override
	public void abort(Executor arg0) throws SQLException {
		delegate().abort(arg0);
	}

	@Override
	public void clearWarnings() throws SQLException {
		delegate().clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		// The flag is set before the inner close, so even if that close throws, later statement
		// requests will not reconnect.
		closed = true;
		delegate().close();
	}

	@Override
	public void commit() throws SQLException {
		// No link check: with autocommit off recovered() would not reconnect anyway, so commit and
		// rollback act on the session holding the transaction's work.
		delegate().commit();
	}

	@Override
	public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return delegate().createArrayOf(arg0, arg1);
	}

	@Override
	public Blob createBlob() throws SQLException {
		return delegate().createBlob();
	}

	@Override
	public Clob createClob() throws SQLException {
		return delegate().createClob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return delegate().createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return delegate().createSQLXML();
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Statement factories are the only calls that check the link, so a lost link is noticed
		// when the next statement is asked for, not on commit or metadata calls.
		return recovered().createStatement();
	}

	@Override
	public Statement createStatement(int arg0, int arg1) throws SQLException {
		return recovered().createStatement(arg0, arg1);
	}

	@Override
	public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
		return recovered().createStatement(arg0, arg1, arg2);
	}

	@Override
	public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return delegate().createStruct(arg0, arg1);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return delegate().getAutoCommit();
	}

	@Override
	public String getCatalog() throws SQLException {
		return delegate().getCatalog();
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return delegate().getClientInfo();
	}

	@Override
	public String getClientInfo(String arg0) throws SQLException {
		return delegate().getClientInfo(arg0);
	}

	@Override
	public int getHoldability() throws SQLException {
		return delegate().getHoldability();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return delegate().getMetaData();
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return delegate().getNetworkTimeout();
	}

	@Override
	public String getSchema() throws SQLException {
		return delegate().getSchema();
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return delegate().getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return delegate().getTypeMap();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return delegate().getWarnings();
	}

	/**
	 * Reports the current inner connection, not the closed flag set by close().
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return delegate().isClosed();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return delegate().isReadOnly();
	}

	/**
	 * Checks the current link only; it never starts a reconnection.
	 */
	@Override
	public boolean isValid(int arg0) throws SQLException {
		return delegate().isValid(arg0);
	}

	/**
	 * unwrap and isWrapperFor look only at the inner connection, not at this wrapper; an object
	 * unwrapped this way keeps pointing at the old connection once recovered() replaces it.
	 */
	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return delegate().isWrapperFor(arg0);
	}

	@Override
	public String nativeSQL(String arg0) throws SQLException {
		return delegate().nativeSQL(arg0);
	}

	@Override
	public CallableStatement prepareCall(String arg0) throws SQLException {
		return recovered().prepareCall(arg0);
	}

	@Override
	public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
		return recovered().prepareCall(arg0, arg1, arg2);
	}

	@Override
	public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return recovered().prepareCall(arg0, arg1, arg2, arg3);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0) throws SQLException {
		return recovered().prepareStatement(arg0);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
		return recovered().prepareStatement(arg0, arg1);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
		return recovered().prepareStatement(arg0, arg1);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
		return recovered().prepareStatement(arg0, arg1);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
		return recovered().prepareStatement(arg0, arg1, arg2);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return recovered().prepareStatement(arg0, arg1, arg2, arg3);
	}

	@Override
	public void releaseSavepoint(Savepoint arg0) throws SQLException {
		delegate().releaseSavepoint(arg0);
	}

	@Override
	public void rollback() throws SQLException {
		delegate().rollback();
	}

	@Override
	public void rollback(Savepoint arg0) throws SQLException {
		delegate().rollback(arg0);
	}

	/**
	 * Turning autocommit off stops recovered() from reconnecting until it is turned back on.
	 */
	@Override
	public void setAutoCommit(boolean arg0) throws SQLException {
		delegate().setAutoCommit(arg0);
	}

	/**
	 * Settings made through these setters reach only the current inner connection and are not
	 * applied again when recovered() opens a new one.
	 */
	@Override
	public void setCatalog(String arg0) throws SQLException {
		delegate().setCatalog(arg0);
	}

	@Override
	public void setClientInfo(Properties arg0) throws SQLClientInfoException {
		delegate().setClientInfo(arg0);
	}

	@Override
	public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
		delegate().setClientInfo(arg0, arg1);
	}

	@Override
	public void setHoldability(int arg0) throws SQLException {
		delegate().setHoldability(arg0);
	}

	@Override
	public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
		delegate().setNetworkTimeout(arg0, arg1);
	}

	@Override
	public void setReadOnly(boolean arg0) throws SQLException {
		delegate().setReadOnly(arg0);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return delegate().setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String arg0) throws SQLException {
		return delegate().setSavepoint(arg0);
	}

	@Override
	public void setSchema(String arg0) throws SQLException {
		delegate().setSchema(arg0);
	}

	@Override
	public void setTransactionIsolation(int arg0) throws SQLException {
		delegate().setTransactionIsolation(arg0);
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {
		delegate().setTypeMap(arg0);
	}

	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return delegate().unwrap(arg0);
	}
}
