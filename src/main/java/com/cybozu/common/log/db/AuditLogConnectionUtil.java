/*
 * Opens JDBC connections for audit-log work, either to a per-domain "slash" database on a shard
 * loaded from the ShardService component, or to a per-domain "audit" database on a given host.
 * Both paths build the database name from the domain ID with DatabaseUtil.buildDatabaseName. Each
 * then assembles a ConnectionProperties with auto-commit on and hands it to
 * DatabaseUtil.newConnection. The Shard overload of getConnection unpacks host, user, password and
 * port into the explicit overload, so the same validation and settings apply to both.
 */
package com.cybozu.common.log.db;

import com.cybozu.common.core.util.ValidationUtil;
import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardService;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.Validate;

public class AuditLogConnectionUtil {
	/**
	 * Timeout passed to DatabaseUtil.newConnection for audit-database connections only; the slash
	 * path calls the overload without it.
	 */
	private static final long TIME_OUT = 3000;

	/**
	 * Throws so the class stays a static-only holder even if the constructor is reached through
	 * reflection.
	 */
	private AuditLogConnectionUtil() {
		throw new AssertionError("Constructor is not allowed");
	}

	/**
	 * 指定domainIdの操作監査ログ専用 read only slash connection を出す。
	 * 
	 * @param domainId
	 * @return
	 * @throws SQLException
	 */
	public static Connection getSlashReadOnlyConnection(String domainId) throws SQLException {
		return getSlashConnection(domainId, true);
	}

	/**
	 * 指定domainIdの操作監査ログ専用 slash connection を出す。
	 * 
	 * @param domainId
	 * @param isReadOnly
	 *            read onlyかどうかの判定
	 * @return
	 * @throws SQLException
	 */
	public static Connection getSlashConnection(String domainId, boolean isReadOnly) throws SQLException {
		String database = DatabaseUtil.buildDatabaseName(domainId, "slash");
		ShardService shardService = S2Util.getComponent(ShardService.class);
		Shard loc = null;
		try {

			// Takes the first entry of the first group returned for "slash", so every domain's
			// slash database is reached through that same shard.
			loc = shardService.load("slash").get(0).get(0);
			// Read committed and not recoverable, with read-only set as the caller asks.
			ConnectionProperties props = ConnectionProperties.newBuilder().setDatabase(database).setShard(loc)
					.setAutoCommit(true).setReadOnly(isReadOnly).setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED)
					.setRecoverable(false).build();
			return DatabaseUtil.newConnection(props);
		} catch (IOException e) {
			// The IOException from loading shard data is rethrown unchecked, so callers of this
			// method only declare SQLException.
			throw new RuntimeException("slash json file not found!", e);
		}
	}

	/**
	 * 引数に従って監査ログデータベースにJDBC接続して、コネクションを出力。
	 * @param domainId
	 *            ドメインID
	 * @param hostName
	 *            データベースのホスト名
	 * @param userName
	 *            データベースのユーザ名
	 * @param password
	 *            データベースのパスワード
	 * @param port
	 *            データベースのポート番号
	 * @return コネクション
	 */
	public static Connection getConnection(String domainId, String hostName, String userName, String password,
			Integer port) throws IOException, SQLException {
		// Port and host are null-checked before their format is validated; domain ID, user name
		// and password are passed through without checks.
		Validate.notNull(port);
		ValidationUtil.port(port);
		Validate.notNull(hostName);
		ValidationUtil.hostname(hostName);
		
		String dbName = DatabaseUtil.buildDatabaseName(domainId, "audit");
		// Unlike the slash connection, this one is always writable, serializable and marked
		// recoverable.
		ConnectionProperties props = ConnectionProperties.newBuilder().setDatabase(dbName).setHost(hostName)
				.setPort(port).setUsername(userName).setPassword(password).setAutoCommit(true).setReadOnly(false)
				.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE).setRecoverable(true).build();
		return DatabaseUtil.newConnection(props, TIME_OUT);

	}

	public static Connection getConnection(String domainId, Shard loc) throws IOException, SQLException {
		return getConnection(domainId, loc.getHost(), loc.getUsername(), loc.getPassword(), loc.getPort());
	}

}
