/*
 * Reads the _dir_available_user table, which links user ids to service names, as AvailableUser
 * objects. Each query builds SQL with ? placeholders and binds SQLParameter values in the same
 * order. The shared RowSelector maps rows through provide, which reads only userId and service.
 * Every SQLException is rethrown as RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.dao.IAvailableUserDao;
import com.cybozu.common.directory.entity.AvailableUser;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AvailableUserDaoImpl implements IAvailableUserDao, EntityProvider<AvailableUser> {

  public static final String USER_TABLE_NAME = "_dir_available_user";
  public static final String SERVICE_TABLE_NAME = "available_services";

  private final RowSelector<AvailableUser> rowSelector = new RowSelector<AvailableUser>(this);

  /**
   * {@inheritDoc}
   */
  @Override
  public AvailableUser selectOne(Connection conn, long userId, String service) {
    String sql = "SELECT SQL_CACHE * FROM " + USER_TABLE_NAME
        + " WHERE userId = ? AND service = ?";
    List<SQLParameter> params = Lists.newArrayList();
    // Binds userId first and service second, matching the order of the placeholders.
    params.add(new SQLParameter(Long.valueOf(userId)));
    params.add(new SQLParameter(service));
    try {
      // Selects a single row, not a list, for the user and service pair.
      return rowSelector.selectRow(conn, sql, params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public AvailableUser provide(ResultSet rs) throws SQLException {
    AvailableUser avlUser = new AvailableUser();
    avlUser.setUserId(rs.getLong("userId"));
    avlUser.setService(rs.getString("service"));
    return avlUser;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<AvailableUser> selectByUserId(Connection conn, long userId) {
    String sql = "SELECT SQL_CACHE * FROM " + USER_TABLE_NAME
        + " WHERE userId = ?";
    List<SQLParameter> params = Lists.newArrayList();
    params.add(new SQLParameter(Long.valueOf(userId)));
    try {
      return rowSelector.selectRows(conn, sql, params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<AvailableUser> selectByUserIds(Connection conn, Collection<Long> userIds) {
    StringBuilder sql = new StringBuilder()
        .append("SELECT SQL_CACHE * FROM ").append(USER_TABLE_NAME)
        .append(" WHERE ").append(SQLUtil.buildInClause("userId", true, userIds.size()));
    List<SQLParameter> params = Lists.newArrayList();
    for (Long userId : userIds) {
      params.add(new SQLParameter(userId));
    }

    try {
      return rowSelector.selectRows(conn, sql.toString(), params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<AvailableUser> selectAvailableServicesByUserId(Connection conn, long userId) {
    // Joins to available_services and selects only u.* columns, so provide still finds userId and
    // service. Services whose max_user is 0 are dropped, which is the same rule
    // AvailableServiceDaoImpl uses.
    StringBuilder sql = new StringBuilder()
        .append("SELECT SQL_CACHE u.* FROM ").append(USER_TABLE_NAME).append(" AS u ")
        .append("INNER JOIN ").append(SERVICE_TABLE_NAME).append(" AS s ")
        .append("ON u.service = s.service ")
        .append("WHERE u.userId = ? AND 0 != s.max_user");


    try {
      return rowSelector
          .selectRows(conn, sql.toString(), new SQLParameter(Long.valueOf(userId)));
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
