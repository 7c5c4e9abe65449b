/*
 * Reads name/value pairs from the system_settings table: one setting by exact name, several from a
 * list of names, or all whose name starts with a prefix. Each statement is built with the common
 * SQLUtil helpers and bound through the shared rowSelector. Rows are mapped by provide, since this
 * instance is the rowSelector's provider. SQLException is rethrown as a plain RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.dao.ISystemSettingsDao;
import com.cybozu.common.directory.entity.SystemSetting;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * システム設定のDao実装
 */
public class SystemSettingsDaoImpl implements ISystemSettingsDao,
    EntityProvider<SystemSetting> {

  protected final static String TABLE_NAME = "system_settings";

  private final RowSelector<SystemSetting> rowSelector =
      new RowSelector<SystemSetting>(this);

  @Override
  public SystemSetting selectByName(Connection conn, String key) {
    String sql = "SELECT SQL_CACHE * FROM " + TABLE_NAME + " WHERE name = ?";
    try {
      return rowSelector.selectRow(conn, sql, new SQLParameter(key));
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<SystemSetting> selectByNames(Connection conn, Collection<String> keys) {
    String sql =
        "SELECT SQL_CACHE * FROM " + TABLE_NAME + " WHERE "
            + SQLUtil.buildInClause("name", true, keys.size());

    // One parameter per key, matching the keys.size() placeholders built above; a duplicate name
    // just repeats a value in the IN list.
    List<SQLParameter> params = Lists.newArrayList();
    for (String key : keys) {
      params.add(new SQLParameter(key));
    }

    try {
      return rowSelector.selectRows(conn, sql, params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<SystemSetting> selectByPrefix(
      Connection conn, String prefix) {
    StringBuilder sql =
        new StringBuilder("SELECT SQL_CACHE * FROM ").append(TABLE_NAME).append(" WHERE ");
    List<SQLParameter> params = Lists.newArrayList();
    // buildLikeClause appends the condition on name to sql and adds its bound value to params.
    // With PREFIX a setting matches when its name starts with prefix, so the prefix mail would
    // match mail.host and mail.port.
    SQLUtil.buildLikeClause(
        sql,
        params,
        Lists.newArrayList("name"),
        Lists.newArrayList(prefix),
        SQLUtil.MatchType.PREFIX);

    try {
      return rowSelector.selectRows(conn, sql.toString(), params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public SystemSetting provide(ResultSet rs) throws SQLException {
    SystemSetting ss = new SystemSetting();
    ss.setId(rs.getLong("id"));
    ss.setName(rs.getString("name"));
    ss.setValue(rs.getString("value"));
    return ss;
  }

}
