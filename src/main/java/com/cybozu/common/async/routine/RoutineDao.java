/*
 * Persistence operations for routine rows, each run on a JDBC Connection the caller supplies and
 * owns.
 */
package com.cybozu.common.async.routine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface RoutineDao {

    static final String TABLE_NAME = "_routine";

    long insert(Connection conn, RoutineEntity entity) throws SQLException;

    int update(Connection conn, RoutineEntity entity) throws SQLException;

    int delete(Connection conn, long id) throws SQLException;

    int count(Connection conn) throws SQLException;

    RoutineEntity selectById(Connection conn, long id) throws SQLException;

    /**
     * The boxed filter and paging parameters accept null; how null is treated is up to the
     * implementing class.
     */
    List<RoutineEntity> selectAll(Connection conn, Boolean appDerived, Integer limit, Integer offset)
            throws SQLException;

}
