/*
 * Runs a parameterized SELECT on a caller-supplied Connection and maps every result row to T
 * through the EntityProvider given at construction. The list and varargs overloads bind each
 * SQLParameter in order to the statement's placeholders, then collect rows in result order.
 * selectRow reuses selectRows and keeps only the first row.
 */
package com.cybozu.common.db.sql;

import com.cybozu.common.db.sql.ps.StatementFactory;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RowSelector<T> {

    private final EntityProvider<T> provider;

    public RowSelector(EntityProvider<T> provider) {
        this.provider = provider;
    }

    /**
     * An empty varargs call produces an empty list, which leads to no binding at all.
     */
    public List<T> selectRows(Connection conn, String sql, SQLParameter... params) throws SQLException {
        return selectRows(conn, sql, Lists.newArrayList(params));
    }

    public List<T> selectRows(Connection conn, String sql, List<SQLParameter> params)
            throws SQLException {

        List<T> entities = Lists.newArrayList();
        // Only the statement and result set are closed here; the connection stays open and belongs
        // to the caller.
        try (
                PreparedStatement ps = StatementFactory.getStatement(conn, sql);
        ) {

            // A null or empty list skips binding, so SQL without placeholders works with params
            // passed as null.
            if (CollectionUtils.isNotEmpty(params)) {
                int idx = 0;
                for (SQLParameter param : params) {
                    // JDBC placeholder indexes start at 1, so the counter is bumped before the
                    // first bind: params [a, b] bind to indexes 1 and 2.
                    idx++;
                    param.bind(ps, idx);
                }
            }

            try (ResultSet rs = ps.executeQuery();) {

                while (rs.next()) {
                    T entity = provider.provide(rs);
                    entities.add(entity);
                }
            }
        }

        return entities;
    }

    public T selectRow(Connection conn, String sql, SQLParameter param) throws SQLException {
        return selectRow(conn, sql, Lists.newArrayList(param));
    }

    public T selectRow(Connection conn, String sql, List<SQLParameter> params) throws SQLException {

        // The whole result is still read and mapped; rows after the first are discarded, and no
        // row gives null.
        List<T> rows = selectRows(conn, sql, params);
        return CollectionUtils.isEmpty(rows) ? null : rows.get(0);
    }
}
