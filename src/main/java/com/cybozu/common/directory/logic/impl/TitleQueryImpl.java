/*
 * Collects filter, join, sort and paging options for title lookups. buildCondition renders them
 * into the FROM, JOIN, WHERE, ORDER BY and limit part of a SQL statement and returns the bind
 * parameters. Callers prepend getSelectClause or getSelectClauseForCount. Parameters are added in
 * the same order their placeholders are written: org, user, IDs, codes, removed flag and excluded
 * no-title ID, then whatever the limit/offset helper adds. The ID and code setters accumulate into
 * lists, so each instance is meant for a single query.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.logic.ITitleQuery;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Titleへの参照クエリを保持します
 */
public class TitleQueryImpl implements ITitleQuery {

  /**
   * テーブル名
   */
  public static final String TABLE_NAME = "_dir_title";

  /**
   * JOIN 用テーブル名
   */
  public static final String RELATION_NAME = "_dir_org_user_relation";

  /**
   * Both null and Removed.IGNORE leave the removed column unfiltered.
   */
  private Removed removed;

  // JOIN 条件に使用します
  private Long orgId;
  private Long userId;

  private SortOrderKey orderKey;
  private Order order;

  private Collection<Long> titleIds;
  private Collection<String> titleCodes;
  /**
   * Boxed so that null means never set. buildCondition treats null the same as false.
   */
  private Boolean excludeNoTitle;

  /**
   * Both stay null until setLimitOffset runs, and both are handed to
   * SQLUtil.buildLimitOffsetClause whether set or not.
   */
  private Long limit;
  private Long offset;

  @Override
  public void addTitleId(long titleId) {
    if (this.titleIds == null) {
      this.titleIds = Lists.newArrayList();
    }
    this.titleIds.add(titleId);
  }

  /**
   * Adds to any IDs already present rather than replacing them. A null or empty collection is
   * ignored and adds no filter.
   */
  @Override
  public void setTitleIds(Collection<Long> titleIds) {
    if (CollectionUtils.isEmpty(titleIds)) {
      return;
    }

    if (this.titleIds == null) {
      this.titleIds = Lists.newArrayList();
    }
    this.titleIds.addAll(titleIds);
  }

  @Override
  public void addTitleCode(String titleCode) {
    if (this.titleCodes == null) {
      this.titleCodes = Lists.newArrayList();
    }
    this.titleCodes.add(titleCode);
  }

  @Override
  public void setTitleCodes(Collection<String> titleCodes) {
    if (CollectionUtils.isEmpty(titleCodes)) {
      return;
    }

    if (this.titleCodes == null) {
      this.titleCodes = Lists.newArrayList();
    }
    this.titleCodes.addAll(titleCodes);
  }

  @Override
  public void includeNoTitle() {
    this.excludeNoTitle = false;
  }

  @Override
  public void excludeNoTitle() {
    this.excludeNoTitle = true;
  }

  @Override
  public List<SQLParameter> buildCondition(StringBuilder sql) {

    List<SQLParameter> params = Lists.newArrayList();

    sql.append(" FROM ").append(TABLE_NAME).append(" AS t");

    // The join is added only when org or user is set. Because it is an inner join, titles with no
    // matching relation row are dropped.
    if (needsJoinClause()) {
      sql.append(" INNER JOIN ").append(RELATION_NAME).append(" AS r ON t.id = r.titleId");
      if (orgId != null) {
        sql.append(" AND r.organizationId = ?");
        params.add(new SQLParameter(orgId));
      }

      if (userId != null) {
        sql.append(" AND r.userId = ?");
        params.add(new SQLParameter(userId));
      }
    }

    // needsWhereClause must stay in step with the conditions appended below. Each condition
    // written after WHERE needs its own test there, or the SQL ends with a bare WHERE or has
    // conditions with no WHERE.
    if (needsWhereClause()) {
      sql.append(" WHERE ");
    }

    // Tracks whether a condition has already been written, so each later one is prefixed with AND.
    // For example, IDs [3, 5] with removed FALSE give the ID IN clause, then AND t.removed = ?,
    // with parameters 3, 5 and false after any join parameters.
    boolean isFollowing = false;

    if (CollectionUtils.isNotEmpty(titleIds)) {
      sql.append(SQLUtil.buildInClause("t.id", true, titleIds.size()));

      for (Long id : titleIds) {
        params.add(new SQLParameter(id));
      }

      isFollowing = true;
    }

    if (CollectionUtils.isNotEmpty(titleCodes)) {
      if (isFollowing) {
        sql.append(" AND ");
      }

      sql.append(SQLUtil.buildInClause("t.code", true, titleCodes.size()));

      for (String code : titleCodes) {
        params.add(new SQLParameter(code));
      }

      isFollowing = true;
    }

    if ((removed != null) && (removed != Removed.IGNORE)) {
      if (isFollowing) {
        sql.append(" AND ");
      }

      sql.append(" t.removed = ?");
      // Removed.TRUE binds true, and any other value that reaches this line binds false.
      params.add(new SQLParameter(Boolean.valueOf(removed == Removed.TRUE)));

      isFollowing = true;
    }

    // Comparing with Boolean.TRUE treats null as false. excludeNoTitle stores the autoboxed
    // literal true, which is Boolean.TRUE.
    if (excludeNoTitle == Boolean.TRUE) {
      if (isFollowing) {
        sql.append(" AND ");
      }

      // 「肩書なし」の組み込み肩書を除外します
      sql.append(" t.id <> ?");
      params.add(new SQLParameter(Long.valueOf(CommonConst.NOTITLE_TITLE_ID)));

      isFollowing = true;
    }

    if (orderKey != null) {
      // A missing direction defaults to ascending, and that default is written back into the
      // field.
      if (order == null) {
        order = Order.ASC;
      }

      sql.append(" ORDER BY ").append(orderKey.getName()).append(" ").append(order.getName());

      // Any key other than ID gets ID ascending as a second key, so rows with equal keys come back
      // in a fixed order.
      if (!orderKey.equals(SortOrderKey.ID)) {
        sql.append(", ").append(SortOrderKey.ID.getName()).append(" ").append(Order.ASC.getName());
      }
    }

    SQLUtil.buildLimitOffsetClause(sql, params, limit, offset);

    return params;
  }

  private boolean needsJoinClause() {
    return (this.orgId != null) || (this.userId != null);
  }

  private boolean needsWhereClause() {
    return (CollectionUtils.isNotEmpty(titleIds))
            || (CollectionUtils.isNotEmpty(titleCodes))
            || (removed == Removed.TRUE)
            || (removed == Removed.FALSE)
            || (excludeNoTitle == Boolean.TRUE);
  }

  @Override
  public StringBuilder getSelectClause() {
    return new StringBuilder("SELECT SQL_CACHE t.*");
  }

  @Override
  public StringBuilder getSelectClauseForCount() {
    return new StringBuilder("SELECT SQL_CACHE COUNT(*)");
  }

  @Override
  public void setLimitOffset(long limit, long offset) {
    this.limit = limit;
    this.offset = offset;
  }

  @Override
  public void setRemoved(Removed removed) {
    this.removed = removed;
  }

  @Override
  public void setOrgId(Long orgId) {
    this.orgId = orgId;
  }

  @Override
  public void setUserId(Long userId) {
    this.userId = userId;
  }

  @Override
  public void setOrderKey(SortOrderKey orderKey) {
    this.orderKey = orderKey;
  }

  @Override
  public void setOrder(Order order) {
    this.order = order;
  }
}
