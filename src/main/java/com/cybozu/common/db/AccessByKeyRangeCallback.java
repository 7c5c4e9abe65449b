/*
 * Callback that receives a JDBC connection plus start and end keys.
 */
package com.cybozu.common.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface AccessByKeyRangeCallback {
    void handleConnection(Connection conn, long start, long end) throws SQLException;
}
