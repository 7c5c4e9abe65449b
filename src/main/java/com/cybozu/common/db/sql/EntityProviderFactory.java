/*
 * Builds ready-made EntityProvider instances for common single-column results, such as the value
 * of a COUNT or id query.
 */
package com.cybozu.common.db.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EntityProviderFactory {

    private EntityProviderFactory() {
        //Do nothing.
    }

    public static EntityProvider<Long> forLong() {
        return new EntityProvider<Long>() {

            public Long provide(ResultSet rs) throws SQLException {
                // Reads the first column; per JDBC, getLong yields 0 when the column is SQL NULL.
                return rs.getLong(1);
            }
        };
    }
}
