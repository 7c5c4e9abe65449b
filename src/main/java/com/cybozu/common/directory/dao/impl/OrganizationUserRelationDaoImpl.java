/*
 * Reads the _dir_org_user_relation table, which ties a user to an organization with a title and a
 * sort order, and maps each row to an OrganizationUserRelation. The class is the EntityProvider
 * for its own shared rowSelector, so every query ends in provide. Lookups by one user or one
 * organization put the id in a one-element list and go through the matching multi-id method. That
 * method skips the database for an empty collection and otherwise binds one IN placeholder per id.
 * Failures in those lookups come back as SQLRuntimeException; only selectAll throws the checked
 * SQLException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.dao.IOrganizationUserRelationDao;
import com.cybozu.common.directory.entity.OrganizationUserRelation;
import com.cybozu.common.directory.util.SQLUtil;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.seasar.framework.exception.SQLRuntimeException;

public class OrganizationUserRelationDaoImpl implements
    IOrganizationUserRelationDao, EntityProvider<OrganizationUserRelation> {

  private static final String TABLE_NAME = "_dir_org_user_relation";

  private static final String SELECT_CLAUSE =
      "SELECT SQL_CACHE * FROM " + TABLE_NAME;

  private final RowSelector<OrganizationUserRelation> rowSelector =
      new RowSelector<OrganizationUserRelation>(this);

  @Override
  public OrganizationUserRelation provide(ResultSet rs) throws SQLException {
    OrganizationUserRelation rel = new OrganizationUserRelation();
    rel.setUserId(rs.getLong("userId"));
    // getLong returns 0 for a NULL titleId, so such a relation reads as titleId 0.
    rel.setTitleId(rs.getLong("titleId"));
    rel.setOrganizationId(rs.getLong("organizationId"));
    rel.setSortOrder(rs.getInt("sortOrder"));
    return rel;
  }

  @Override
  public List<OrganizationUserRelation> selectAll(Connection conn, long limit, long offset)
      throws SQLException {
    // limit binds to the first placeholder and offset to the second, so limit 50 with offset 0
    // gives the first page of at most 50 rows. No ORDER BY is given, so those rows come back in no
    // set order.
    String sql = SELECT_CLAUSE + " LIMIT ? OFFSET ?";
    List<SQLParameter> params = Lists.newArrayList();
    params.add(new SQLParameter(limit));
    params.add(new SQLParameter(offset));
    return rowSelector.selectRows(conn, sql, params);
  }

  @Override
  public List<OrganizationUserRelation> selectByUserId(
      Connection conn, long userId) {
    return selectByUserIds(conn, Lists.newArrayList(userId));
  }

  @Override
  public List<OrganizationUserRelation> selectByOrganizationId(
      Connection conn, long orgId) {
    return selectByOrganizationIds(conn, Lists.newArrayList(orgId));
  }

  @Override
  public List<OrganizationUserRelation> selectByUserIds(
      Connection conn, Collection<Long> userIds) {
    if (CollectionUtils.isEmpty(userIds)) { return Collections.emptyList(); }
    String sql =
        SELECT_CLAUSE + " WHERE userId IN "
            + SQLUtil.inClausePlaceHolder(userIds.size());
    return selectRows(conn, sql, SQLUtil.toSQLParameter(userIds));
  }

  @Override
  public List<OrganizationUserRelation> selectByOrganizationIds(
      Connection conn, Collection<Long> orgIds) {
    // Returns an empty list without touching the connection when orgIds is null or empty, as an IN
    // with no values is not valid SQL.
    if (CollectionUtils.isEmpty(orgIds)) { return Collections.emptyList(); }
    String sql =
        SELECT_CLAUSE + " WHERE organizationId IN "
            + SQLUtil.inClausePlaceHolder(orgIds.size());
    return selectRows(conn, sql, SQLUtil.toSQLParameter(orgIds));
  }

  private List<OrganizationUserRelation> selectRows(
      Connection conn, String sql, List<SQLParameter> params) {
    try {
      return rowSelector.selectRows(conn, sql, params);
    } catch (SQLException e) {
      throw new SQLRuntimeException(e);
    }
  }

}
