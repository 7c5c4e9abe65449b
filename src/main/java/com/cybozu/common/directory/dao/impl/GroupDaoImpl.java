/*
 * Turns group rows into SimpleGroupImpl objects and runs group searches and counts described by an
 * IGroupQuery. The query supplies the select clause, and its buildCondition appends to that same
 * builder and returns the parameters to bind. SQLException is rethrown as RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.EntityProviderFactory;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.dao.IGroupDao;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.impl.SimpleGroupImpl;
import com.cybozu.common.directory.logic.IGroupQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * IGroupのDAOの実装
 */
public class GroupDaoImpl implements IGroupDao, EntityProvider<IGroup> {

  private final RowSelector<IGroup> rowSelector = new RowSelector<IGroup>(this);

  /**
   * {@inheritDoc}
   */
  @Override
  public IGroup provide(ResultSet rs) throws SQLException {
    SimpleGroupImpl group = new SimpleGroupImpl();

    group.setId(rs.getLong("id"));
    group.setCode(rs.getString("code"));
    group.setRemoved(rs.getBoolean("removed"));
    group.setType(rs.getBoolean("type"));
    // ctime and mtime must be non-null. getTimestamp returns null for SQL NULL, and calling
    // getTime on it throws.
    group.setCtime(new DateTime(rs.getTimestamp("ctime").getTime()));
    group.setMtime(new DateTime(rs.getTimestamp("mtime").getTime()));
    group.setPublished(rs.getBoolean("published"));
    group.setName(rs.getString("name"));
    group.setLocalNameLocale(rs.getString("localNameLocale"));
    group.setLocalName(rs.getString("localName"));
    group.setDescription(rs.getString("description"));
    group.setGroupCondition(rs.getString("groupCondition"));
    group.setSortOrder(rs.getInt("sortOrder"));

    return group;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IGroup> selectByQuery(Connection conn, IGroupQuery query) {
    StringBuilder sql = query.getSelectClause();
    // buildCondition gets the builder that already holds the select clause, so its conditions
    // follow that clause.
    List<SQLParameter> params = query.buildCondition(sql);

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
  public long countByQuery(Connection conn, IGroupQuery query) {
    // Uses the count select clause but the same buildCondition call as selectByQuery, so both
    // apply the query's conditions the same way.
    StringBuilder sql = query.getSelectClauseForCount();
    List<SQLParameter> params = query.buildCondition(sql);

    // A new selector maps the single count column to a Long on each call.
    RowSelector<Long> rowCounter = new RowSelector<Long>(EntityProviderFactory.forLong());

    try {
      return rowCounter.selectRow(conn, sql.toString(), params).longValue();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
