package com.cybozu.common.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * ConnectionService interface.
 */
public interface ConnectionService {
    /**
     * Get Connection.
     *
     * @param props Connection properties.
     * @return Connection.
     * @throws SQLException Error to access DB.
     */
    Connection getConnection(ConnectionProperties props) throws SQLException;

    /**
     * Get Connection with timeout.
     *
     * @param props   Connection properties.
     * @param timeout Timeout.
     * @return Connection.
     * @throws java.sql.SQLException Error to access DB.
     */
    Connection getConnection(ConnectionProperties props, long timeout) throws SQLException;

    /**
     * Get connections map.
     *
     * @return Connection properties and connections map.
     */
    Map<ConnectionProperties, Connection> getAll();
}
