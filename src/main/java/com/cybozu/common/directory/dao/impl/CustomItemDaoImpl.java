/*
 * Reads custom item definitions from the custom_item table, filtered by published state,
 * editability and, optionally, value type. selectAll builds a WHERE clause from only the filters
 * in use. It binds one boolean or name parameter per filter and orders rows by sortOrder, then id.
 * provide turns each row into a CustomItemDto.
 */
package com.cybozu.common.directory.dao.impl;

import com.cybozu.common.db.sql.EntityProvider;
import com.cybozu.common.db.sql.RowSelector;
import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.dao.ICustomItemDao;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.util.CustomItemType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang.text.StrBuilder;
import org.seasar.framework.exception.SQLRuntimeException;

public class CustomItemDaoImpl implements ICustomItemDao, EntityProvider<CustomItemDto> {

  private static final String TABLE = "custom_item";

  private final RowSelector<CustomItemDto> rowSelector = new RowSelector<CustomItemDto>(this);

  @Override
  public CustomItemDto provide(ResultSet rs) throws SQLException {
    CustomItemDto item = new CustomItemDto();
    item.setId(rs.getLong("id"));
    item.setCode(rs.getString("code"));
    item.setName(rs.getString("name"));
    item.setSortOrder(rs.getInt("sortOrder"));
    item.setPublished(rs.getBoolean("published"));
    item.setEditable(rs.getBoolean("editable"));
    // Enum.valueOf throws IllegalArgumentException when the stored text is not a CustomItemType
    // constant name. This matches type.name() written as the filter below.
    item.setType(CustomItemType.valueOf(rs.getString("type")));
    return item;
  }

  @Override
  public List<CustomItemDto> selectAll(Connection conn, Published published, Editable editable,
      @Nullable CustomItemType type) {

    Preconditions.checkNotNull(published);
    Preconditions.checkNotNull(editable);

    StrBuilder whereClause = new StrBuilder();
    List<SQLParameter> params = Lists.newArrayList();

    // The builder is still empty here, so WHERE is written directly. PUBLIC binds true, and any
    // other value except BOTH binds false.
    if (published != Published.BOTH) { // 公開/非公開の指定がある場合
      whereClause.append(" WHERE ");
      whereClause.append(" published = ? ");

      params.add(new SQLParameter(Boolean.valueOf(published == Published.PUBLIC)));
    }

    if (editable != Editable.IGNORE) {
      // appendSeparator writes " WHERE " when the builder is empty and " AND " otherwise. For
      // example, published PUBLIC with editable IGNORE and a type gives WHERE published = ? AND
      // type = ?, bound to true and the type name.
      whereClause.appendSeparator(" AND ", " WHERE ");
      whereClause.append(" editable = ? ");

      params.add(new SQLParameter(Boolean.valueOf(editable == Editable.EDITABLE)));
    }

    if (type != null) {
      whereClause.appendSeparator(" AND ", " WHERE ");
      whereClause.append(" type = ? ");
      params.add(new SQLParameter(type.name()));
    }

    String SQL = "SELECT SQL_CACHE * FROM " + TABLE + whereClause
        + " ORDER BY sortOrder ASC, id ASC";

    try {
      return rowSelector.selectRows(conn, SQL, params);
    } catch (SQLException e) {
      // Wraps the SQLException in the Seasar runtime exception, so callers do not declare it.
      throw new SQLRuntimeException(e);
    }
  }
}
