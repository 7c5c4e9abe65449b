/*
 * Loads organizations for a query object that supplies the SELECT text and its conditions. Rows
 * are mapped to SimpleOrganizationImpl by provide, which the shared rowSelector uses because it
 * was built with this instance. Counting runs the same conditions behind the query's count clause
 * and reads a single Long through a separate RowSelector. Both methods rethrow SQLException as a
 * plain RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.EntityProviderFactory;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.dao.IOrganizationDao;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.impl.SimpleOrganizationImpl;
import com.cybozu.common.directory.logic.IOrganizationQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Data Access Object for Organization
 */
public class OrganizationDaoImpl implements
    IOrganizationDao, EntityProvider<IOrganization> {

  private final RowSelector<IOrganization> rowSelector =
      new RowSelector<IOrganization>(this);

  @Override
  public IOrganization provide(ResultSet rs) throws SQLException {
    SimpleOrganizationImpl org = new SimpleOrganizationImpl();
    org.setId(rs.getLong("id"));
    org.setCode(rs.getString("code"));
    org.setRemoved(rs.getBoolean("removed"));
    // ctime and mtime are taken as epoch milliseconds, so both columns must hold a value for the
    // row to be read.
    org.setCtime(new DateTime(rs.getTimestamp("ctime").getTime()));
    org.setMtime(new DateTime(rs.getTimestamp("mtime").getTime()));
    org.setName(rs.getString("name"));
    org.setLocalName(rs.getString("localName"));
    org.setLocalNameLocale(rs.getString("localNameLocale"));
    org.setDescription(rs.getString("description"));
    // getLong returns 0 when parentOrg is SQL NULL, so a NULL parentOrg reads as 0.
    org.setParentOrg(rs.getLong("parentOrg"));
    org.setSortOrder(rs.getInt("sortOrder"));
    org.setHierarchyPath(rs.getString("hpath"));
    org.setDepth(rs.getInt("depth"));
    return org;
  }

  @Override
  public List<IOrganization> selectByQuery(
      Connection conn, IOrganizationQuery query) {
    StringBuilder sql = query.getSelectClause();
    // The select clause must be built first, since buildCondition is handed the same builder to
    // extend and returns the parameters to bind to it.
    List<SQLParameter> params = query.buildCondition(sql);
    try {
      return rowSelector.selectRows(conn, sql.toString(), params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public long countByQuery(
      Connection conn, IOrganizationQuery query) {
    StringBuilder sql = query.getSelectClauseForCount();
    List<SQLParameter> params = query.buildCondition(sql);
    RowSelector<Long> rowCounter = new RowSelector<Long>(EntityProviderFactory.forLong());
    try {
      return rowCounter.selectRow(conn, sql.toString(), params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

}
