/*
 * Reads per-user custom item values from the custom_item_value table. Both public selects return
 * an empty list without querying when a required id collection is null or empty. Otherwise they
 * build the WHERE clause and its parameters together through buildInClause, then run it in select.
 * provide maps each row to userId, itemId and value.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.dao.ICustomItemValueDao;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.util.SQLUtil;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.seasar.framework.exception.SQLRuntimeException;

/**
 * カスタムアイテムの値DAO
 */
public class CustomItemValueDaoImpl implements ICustomItemValueDao,
                                                EntityProvider<CustomItemValueDto> {

  private static final String TABLE = "custom_item_value";

  private final RowSelector<CustomItemValueDto> rowSelector = new RowSelector<CustomItemValueDto>(
      this);

  @Override
  public List<CustomItemValueDto> selectByUserIdsItemIds(
      Connection conn, Collection<Long> userIds, Collection<Long> itemIds) {

    // A null or empty collection on either side returns without touching the database.
    if (CollectionUtils.isEmpty(userIds) || CollectionUtils.isEmpty(itemIds)) {
      return Collections.emptyList();
    }

    StrBuilder whereClause = new StrBuilder();
    List<SQLParameter> params = Lists.newArrayList();

    buildInClause("userId", userIds, whereClause, params);
    buildInClause("itemId", itemIds, whereClause, params);

    return select(conn, whereClause, params);
  }

  @Override
  public List<CustomItemValueDto> selectByUserIds(Connection conn, Collection<Long> userIds) {
    if (CollectionUtils.isEmpty(userIds)) {
      return Collections.emptyList();
    }

    StrBuilder whereClause = new StrBuilder();
    List<SQLParameter> params = Lists.newArrayList();

    buildInClause("userId", userIds, whereClause, params);

    return select(conn, whereClause, params);
  }

  /**
   * Appends one IN condition and its ids together, so the placeholders and parameters stay in
   * step. The first call writes WHERE and each later call writes AND. For example, userIds 1 and 2
   * with itemId 5 bind 1, 2 and 5 in that order.
   */
  private void buildInClause(
      String column,
      Collection<Long> ids,
      StrBuilder whereClause,
      List<SQLParameter> params) {

    whereClause.appendSeparator(" AND ", " WHERE ");
    // The placeholder count equals ids.size().
    whereClause.append(column + " IN " + SQLUtil.inClausePlaceHolder(ids.size()));
    params.addAll(SQLUtil.toSQLParameter(ids));
  }

  private List<CustomItemValueDto> select(
      Connection conn, StrBuilder whereClause, List<SQLParameter> params) {
    // With no conditions the WHERE clause is empty, but both callers always add at least one.
    String SQL = "SELECT SQL_CACHE * FROM " + TABLE + whereClause;

    try {
      return rowSelector.selectRows(conn, SQL, params);
    } catch (SQLException e) {
      throw new SQLRuntimeException(e);
    }
  }

  @Override
  public CustomItemValueDto provide(ResultSet rs) throws SQLException {
    CustomItemValueDto value = new CustomItemValueDto();
    value.setUserId(rs.getLong("userId"));
    value.setItemId(rs.getLong("itemId"));
    value.setValue(rs.getString("value"));
    return value;
  }
}
