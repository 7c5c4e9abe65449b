/*
 * Loads titles for a query object and counts them, with the query giving the SELECT or count
 * clause and appending its own conditions. Rows become SimpleTitleImpl through provide, which the
 * shared rowSelector uses because it was built with this instance. The count reads one Long with a
 * separate RowSelector over EntityProviderFactory.forLong. SQLException is rethrown as a plain
 * RuntimeException.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.EntityProviderFactory;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.dao.ITitleDao;
import com.cybozu.common.directory.entity.ITitle;
import com.cybozu.common.directory.entity.impl.SimpleTitleImpl;
import com.cybozu.common.directory.logic.ITitleQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Data Access Object for Title
 */
public class TitleDaoImpl implements
    ITitleDao, EntityProvider<ITitle> {

  private final RowSelector<ITitle> rowSelector =
      new RowSelector<ITitle>(this);

  @Override
  public ITitle provide(ResultSet rs) throws SQLException {
    SimpleTitleImpl title = new SimpleTitleImpl();
    title.setId(rs.getLong("id"));
    title.setRemoved(rs.getBoolean("removed"));
    title.setCode(rs.getString("code"));
    // Timestamps become DateTime from their epoch milliseconds, so ctime and mtime must be
    // non-null for a row to load.
    title.setCtime(new DateTime(rs.getTimestamp("ctime").getTime()));
    title.setMtime(new DateTime(rs.getTimestamp("mtime").getTime()));
    title.setName(rs.getString("name"));
    title.setLocalNameLocale(rs.getString("localNameLocale"));
    title.setLocalName(rs.getString("localName"));
    title.setDescription(rs.getString("description"));
    title.setSortOrder(rs.getInt("sortOrder"));
    return title;
  }

  @Override
  public List<ITitle> selectByQuery(Connection conn, ITitleQuery query) {
    StringBuilder sql = query.getSelectClause();
    List<SQLParameter> params = query.buildCondition(sql);
    try {
      return rowSelector.selectRows(conn, sql.toString(), params);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public long countByQuery(Connection conn, ITitleQuery query) {
    // Count and select share buildCondition, so both apply the same filter; the count clause must
    // come first because the conditions are appended to it.
    StringBuilder sql = query.getSelectClauseForCount();
    List<SQLParameter> params = query.buildCondition(sql);
    RowSelector<Long> rowCounter = new RowSelector<Long>(EntityProviderFactory.forLong());
    try {
      return rowCounter.selectRow(conn, sql.toString(), params).longValue();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

}
