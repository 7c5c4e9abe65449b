/*
 * Reads the available_services table as AvailableService objects. The RowSelector is built with
 * this class as its row mapper, so provide is called once per result row. selectAvailable keeps
 * only rows whose max_user is not zero and returns them as a HashSet. SQLException is rethrown as
 * RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.directory.dao.IAvailableServiceDao;
import com.cybozu.common.directory.entity.AvailableService;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class AvailableServiceDaoImpl implements IAvailableServiceDao,
                                                EntityProvider<AvailableService> {

  private static final String TABLE_NAME = "available_services";

  private final RowSelector<AvailableService> rowSelector = new RowSelector<AvailableService>(this);

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<AvailableService> selectAvailable(Connection conn) {
    String sql = "SELECT SQL_CACHE * FROM " + TABLE_NAME
        + " WHERE 0 != max_user";  // max_userが0のサービスは利用不可として除外

    try {
      // Copies the selected rows into a new HashSet, so equal entries are kept only once.
      return Sets.newHashSet(rowSelector.selectRows(conn, sql));
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public AvailableService provide(ResultSet rs) throws SQLException {
    AvailableService availableService = new AvailableService();
    availableService.setService(rs.getString("service"));
    availableService.setMaxUser(rs.getInt("max_user"));
    return availableService;
  }
}
