/*
 * Reads one value from the system_settings table by name and falls back to the caller's default.
 */
package com.cybozu.common.log.dao.impl;

import com.cybozu.common.db.sql.ps.StatementFactory;
import com.cybozu.common.log.dao.AuditLogSettingDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AuditLogSettingDaoImpl implements AuditLogSettingDao {

    @Override
    public String getByName(Connection conn, String key, String defaultValue) throws SQLException {
        String sql = "SELECT value from system_settings where `name` = ?";
        String value = defaultValue;
        try (PreparedStatement ps = StatementFactory.getStatement(conn, sql)) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                // If no row matches, defaultValue is returned. If several rows match, the last one
                // read wins, and a stored SQL NULL yields null.
                while (rs.next()) {
                    value = rs.getString(1);
                }
            }
        }

        return value;


    }
}
