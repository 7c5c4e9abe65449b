/*
 * Keeps one JDBC connection for each distinct ConnectionProperties value on each thread, opens it
 * on first request and reuses it until it is closed. The first request on a thread whose map is
 * empty hooks this service into the current context, so that dispose closes that thread's
 * connections and drops its map. getAll removes closed connections and returns a copy of the rest.
 */
package com.cybozu.common.db.impl;

import com.cybozu.common.core.util.ResourceUtil;
import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.ConnectionService;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.context.ContextDisposable;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.sql.SQLUtil;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

public class ConnectionServiceImpl implements ConnectionService, ContextDisposable {

	private static final String DB_DRIVER_FILE = "/driver.properties";
	private static final String DB_DRIVER_NAME_KEY = "com.cybozu.common.db.driverName";

	private static final ThreadLocal<Map<ConnectionProperties, Connection>> maps;

	static {
		try {
			// Class.forName loads and initializes the driver class named in the driver properties
			// resource before any connection is opened.
			Properties prop = ResourceUtil.getProperties(DB_DRIVER_FILE);
			String driverName = prop.getProperty(DB_DRIVER_NAME_KEY);
			Class.forName(driverName).newInstance();
		} catch (Exception e) {
			Throwables.propagate(e);
		}

		maps = new ThreadLocal<Map<ConnectionProperties, Connection>>() {
			@Override
			protected Map<ConnectionProperties, Connection> initialValue() {
				return Maps.newHashMap();
			}
		};
	}


	// Constructor

	public ConnectionServiceImpl() {
		//NOP
	}

	@Override
	public void dispose() {
		Map<ConnectionProperties, Connection> conns = maps.get();
		for (Connection conn : conns.values()) {
			SQLUtil.close(conn);
		}
		conns.clear();
		// Removing the thread-local value makes the next getConnection on this thread start with a
		// fresh empty map and register the hook again.
		maps.remove();
	}

	@Override
	public Connection getConnection(final ConnectionProperties props) throws java.sql.SQLException {
		return getConnection(props, 0);
	}

	@Override
	public Connection getConnection(ConnectionProperties props, long timeout) throws SQLException {
		Map<ConnectionProperties, Connection> conns = maps.get();

		if (conns.isEmpty()) {
			// let the current context dispose these connections
			Contexts.currentContext().hookBeforeDestroy(this);
		}

		Connection conn = conns.get(props);
		// Equal properties share one connection, and a closed one is replaced. The timeout-taking
		// factory is used when the properties are recoverable or the timeout is positive.
		// getConnection(props) passes 0, so properties that are not recoverable go to the plain
		// factory.
		if (conn == null || conn.isClosed()) {
			if (props.isRecoverable() || 0 < timeout) {
				conn = DatabaseUtil.newConnection(props, timeout);
			} else {
				conn = DatabaseUtil.newConnection(props);
			}

			conns.put(props, conn);
		}

		return conn;
	}

	@Override
	public Map<ConnectionProperties, Connection> getAll() {
		Map<ConnectionProperties, Connection> map = maps.get();
		try {
			// Iterating over a copy of the entries lets closed connections be removed from the
			// live map without a ConcurrentModificationException.
			for (Map.Entry<ConnectionProperties, Connection> entry : Lists.newArrayList(map.entrySet())) {
				if (entry.getValue().isClosed()) {
					map.remove(entry.getKey());
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return Maps.newHashMap(map);
	}

}
