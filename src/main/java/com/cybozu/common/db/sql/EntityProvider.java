/*
 * Contract for turning the current row of a JDBC ResultSet into one object of type T.
 */
package com.cybozu.common.db.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * データベースの結果セットを POJO に変換するためのインターフェース
 */
public interface EntityProvider<T> {
    /**
     * Called once per row while the cursor is already positioned, so implementations should only
     * read the current row and not move the cursor.
     */
    T provide(ResultSet rs) throws SQLException;
}
