/*
 * Callback that receives a JDBC connection and an array of keys.
 */
package com.cybozu.common.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface AccessByKeysCallback {
    void handleConnection(Connection conn, long[] ids) throws SQLException;
}
