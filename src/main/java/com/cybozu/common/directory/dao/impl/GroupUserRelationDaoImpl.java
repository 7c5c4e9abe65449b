/*
 * Reads rows of the _dir_group_user_relation table that link users to groups, and maps each one to
 * a GroupUserRelation holding userId, groupId and sortOrder. The class is its own EntityProvider:
 * the shared rowSelector is built around this instance, so each query ends in provide. Single-id
 * lookups wrap the id in a one-element list and reuse the multi-id lookups, which build a MySQL IN
 * query. Those report SQL failures as the unchecked SQLRuntimeException, while selectAll lets the
 * checked SQLException through.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.dao.IGroupUserRelationDao;
import com.cybozu.common.directory.entity.GroupUserRelation;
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

public class GroupUserRelationDaoImpl implements IGroupUserRelationDao,
    EntityProvider<GroupUserRelation> {

  private static final String TABLE_NAME = "_dir_group_user_relation";

  private static final String SELECT_CLAUSE =
      "SELECT SQL_CACHE * FROM " + TABLE_NAME;

  /**
   * Created once per DAO with this instance as its provider, and shared by every select below.
   */
  private final RowSelector<GroupUserRelation> rowSelector =
      new RowSelector<GroupUserRelation>(this);

  @Override
  public GroupUserRelation provide(ResultSet rs) throws SQLException {
    GroupUserRelation rel = new GroupUserRelation();
    rel.setUserId(rs.getLong("userId"));
    rel.setGroupId(rs.getLong("groupId"));
    rel.setSortOrder(rs.getInt("sortOrder"));
    return rel;
  }

  @Override
  public List<GroupUserRelation> selectAll(Connection conn, long limit, long offset)
      throws SQLException {
    // Paging in MySQL form: limit and offset bind in that order, so selectAll(conn, 100, 200)
    // returns at most rows 201 to 300. No ORDER BY is given, so which rows those are is whatever
    // order the table yields.
    String sql = SELECT_CLAUSE + " LIMIT ? OFFSET ?";
    List<SQLParameter> params = Lists.newArrayList();
    params.add(new SQLParameter(limit));
    params.add(new SQLParameter(offset));
    return rowSelector.selectRows(conn, sql, params);
  }

  @Override
  public List<GroupUserRelation> selectByUserId(Connection conn, long userId) {
    return selectByUserIds(conn, Lists.newArrayList(userId));
  }

  @Override
  public List<GroupUserRelation> selectByGroupId(Connection conn, long groupId) {
    return selectByGroupIds(conn, Lists.newArrayList(groupId));
  }

  @Override
  public List<GroupUserRelation> selectByUserIds(
      Connection conn, Collection<Long> userIds) {
    // A null or empty collection returns at once without a query, since an IN list with no
    // placeholders would not be valid SQL.
    if (CollectionUtils.isEmpty(userIds)) { return Collections.emptyList(); }
    String sql =
        SELECT_CLAUSE + " WHERE userId IN "
            + SQLUtil.inClausePlaceHolder(userIds.size());
    return selectRows(conn, sql, SQLUtil.toSQLParameter(userIds));
  }

  @Override
  public List<GroupUserRelation> selectByGroupIds(Connection conn, Collection<Long> groupIds) {
    if (CollectionUtils.isEmpty(groupIds)) { return Collections.emptyList(); }
    String sql =
        SELECT_CLAUSE + " WHERE groupId IN "
            + SQLUtil.inClausePlaceHolder(groupIds.size());
    return selectRows(conn, sql, SQLUtil.toSQLParameter(groupIds));
  }

  private List<GroupUserRelation> selectRows(
      Connection conn, String sql, List<SQLParameter> params) {
    try {
      return rowSelector.selectRows(conn, sql, params);
    } catch (SQLException e) {
      throw new SQLRuntimeException(e);
    }
  }

}
