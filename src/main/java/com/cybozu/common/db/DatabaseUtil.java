package com.cybozu.common.db;

import com.cybozu.common.core.util.ResourceUtil;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.db.impl.RecoverableConnectionImpl;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.db.sql.SQLUtil;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database Utility.
 */
public class DatabaseUtil {
	private static final Logger log = LoggerFactory.getLogger(DatabaseUtil.class);

	/**
	 * Returned when both domain id and application name are null or empty.
	 */
	private static final String DEFAULT_NAME = "";
	private static final String NAME_SEPARATOR = "_";

	private static final String DB_URL_KEY = "com.cybozu.common.db.url";
	private static final String DB_DRIVER_NAME_KEY = "com.cybozu.common.db.driverName";

	private static final String DB_DRIVER_FILE = "/driver.properties";

	/**
	 * Read once at class load; a missing properties file or key fails here or leaves every URL
	 * build broken.
	 */
	private static final String URL_PATTERN;

	static {
		// The pattern takes three format arguments in order host, port, database.
		URL_PATTERN =
				ResourceUtil.getProperties(DB_DRIVER_FILE).getProperty(DB_URL_KEY);
	}

	/**
	 * Disabled constructor.
	 */
	private DatabaseUtil() {
		// Thrown so that even reflective instantiation fails.
		throw new AssertionError();
	}

	/**
	 * Return database name from domain id and application name.
	 *
	 * @param domainId  domain id.
	 * @param appName application name.
	 * @return database name.
	 */
	public static String buildDatabaseName(String domainId, String appName) {
		String name = new StringBuilder(Strings.nullToEmpty(domainId))
                .append(NAME_SEPARATOR).append(Strings.nullToEmpty(appName))
                .toString();

		// Only the case where both parts were empty collapses to the default; one empty part still
		// yields a name such as "_app".
		if (name.equals(NAME_SEPARATOR)) {
			log.info("database name is empty");
			return DEFAULT_NAME;
		} else {
			return name;
		}
	}

	/**
	 * Return database url from connection properties.
	 *
	 * @param props Connection properties.
	 * @return database url.
	 */
	public static String buildDatabaseUrl(ConnectionProperties props) {
		return String.format(URL_PATTERN,
				props.getHost(), props.getPort(), props.getDatabaseName());
	}

	/**
	 * Return database url.
	 *
	 * @param host Host name or IP address.
	 * @param port Port number.
	 * @param database Database name.
	 * @return database url.
	 */
	public static String buildDatabaseUrl(String host, String port, String database) {
		return String.format(URL_PATTERN, host, port, database);
	}

	/**
	 * Return ConnectionProperties builder instance with current context.
	 *
	 * @param appName Application name.
	 * @return ConnectionProperties builder.
	 * @throws IOException ioexception.
	 */
	public static ConnectionProperties.Builder newConnectionPropertiesBuilder(String appName)
			throws IOException {
		ConnectionProperties.Builder builder = ConnectionProperties.newBuilder();
		String domain = Contexts.currentContext().getDomainId();
		String dbname = buildDatabaseName(domain, appName);
        builder.setDatabase(dbname);

        ShardService shardService = S2Util.getComponent(ShardService.class);
        // Uses the first shard of the first group returned for the application; an empty result
        // throws IndexOutOfBoundsException.
        Shard shard = shardService.load(appName).get(0).get(0);
        builder.setShard(shard);


		return builder;
	}

	/**
	 * Return new java.sql.Connection.
	 * <p/>
	 * If this connection is failed, throw SQLException.
	 *
	 * @param props Connection properties.
	 * @return java.sql.Connection.
	 * @throws SQLException connection failure.
	 */
	public static Connection newConnection(ConnectionProperties props) throws SQLException {
		Connection conn = openConnection(props);

		// Wrapped with timeout 0, which in the timed variant means retry without limit.
		if (props.isRecoverable()) {
			conn = new RecoverableConnectionImpl(conn, props, 0);
		}

		return conn;
	}

	private static Connection openConnection(ConnectionProperties props) throws SQLException {
		String url = buildDatabaseUrl(props);

		Connection conn = null;
		// Settings are applied right after opening; if any of them fails the half-configured
		// connection is closed before rethrowing.
		try {
			conn = DriverManager.getConnection(url, props.getUsername(), props.getPassword());
			conn.setTransactionIsolation(props.getTransactionIsolation());
			conn.setReadOnly(props.isReadOnly());
			conn.setAutoCommit(props.isAutoCommit());
		} catch (Throwable e) {
			SQLUtil.close(conn);
			// SQLExceptions pass through unchanged; anything else is rethrown unchecked.
			Throwables.propagateIfInstanceOf(e, SQLException.class);
			Throwables.propagate(e);
		}

		return conn;
	}

	/**
	 * Return new java.sql.Connection with timeout.
	 * <p/>
	 * If this connection is failed, retry per 1 second until the time is elapsed the timeout.
	 * And if the timeout is 0, it is set to infinite timeout and retry until successful.
	 *
	 * @param props Connection properties.
	 * @param timeout Timeout (msec).
	 * @return java.sql.Connection.
	 * @throws SQLException connection failure.
	 */
	public static Connection newConnection(final ConnectionProperties props, final long timeout)
			throws SQLException {
		Callable<Connection> connector = new Callable<Connection>() {
			@Override
			public Connection call() throws Exception {
				// Only SQLException is retried; any other failure ends the loop and surfaces as
				// ExecutionException.
				while (true) {
					try {
                        return openConnection(props);
					} catch (SQLException e) {
						log.warn(e.getMessage() + " - wait for 1 second");
						Thread.sleep(1000);
					}
				}
			}
		};

		// A fresh single thread per call, so the retry loop can be interrupted and abandoned on
		// timeout.
		ExecutorService es = Executors.newSingleThreadExecutor();
		Future<Connection> future = es.submit(connector);
		Connection conn = null;
		try {
			// A timeout of 0 or below waits indefinitely.
			if (0 < timeout) {
				conn = future.get(timeout, TimeUnit.MILLISECONDS);
			} else {
				conn = future.get();
			}
		} catch (InterruptedException e) {
			throw new SQLException("Retry interrupted.", e);
		} catch (ExecutionException e) {
			throw new SQLException(e);
		} catch (TimeoutException e) {
			throw new SQLException("Connection refused.");
		} finally {
			// Cancelling with interruption stops the retry loop's sleep; it does nothing once a
			// connection was returned.
			future.cancel(true);
			es.shutdownNow();
		}

		// The wrapper receives the same timeout so it can reconnect under the same limit.
		if (props.isRecoverable()) {
			return new RecoverableConnectionImpl(conn, props, timeout);
		} else {
			return conn;
		}
	}

	/**
	 * Return true if the used Driver is "Connector/J".
	 *
	 * @return True if "Connector/J".
	 */
	public static boolean isConnectorJ() {
		// Compared to the configured driver class name; the properties file is read again on every
		// call.
		final String CONNECTOR_J = "com.mysql.jdbc.Driver";

		String driverName =
				ResourceUtil.getProperties(DB_DRIVER_FILE).getProperty(DB_DRIVER_NAME_KEY);
		return StringUtils.equals(driverName, CONNECTOR_J);
	}
}
