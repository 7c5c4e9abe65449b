/*
 * Collects group filters through setters and add methods, then writes the FROM, JOIN, WHERE, ORDER
 * BY and LIMIT parts of a query on the group table. Bind values are returned in the same order as
 * their placeholders. The SELECT part comes separately from getSelectClause or
 * getSelectClauseForCount, and buildCondition appends to the builder the caller passes in. Unset
 * filters add nothing, and BOTH or IGNORE values impose no restriction. When a sort key is set
 * without an order, buildCondition stores ASC into the order field.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.logic.IGroupQuery;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class GroupQueryImpl implements IGroupQuery {
    /**
     * Columns handed to SQLUtil.buildLikeClause together with the search terms.
     */
    private static final String[] SEARCH_COLUMNS = { "code", "name", "localName" };

    private static final String TABLE_NAME = "_dir_group";

    private static final String USER_RELATION_NAME = "_dir_group_user_relation";

    private Collection<Long> groupIds;

    private Collection<String> groupCodes;

    private Collection<String> searchTerms;

    private GroupType groupType;

    private Published published;

    private Removed removed;

    /**
     * Non-null restricts results to groups with a relation row for this user; it is the only thing
     * that triggers the join.
     */
    private Long userId;

    private SortOrderKey orderKey;

    private Order order;

    /**
     * Null until setLimitOffset, which always sets limit and offset together.
     */
    private Long limit;

    private Long offset;

    @Override
    public void addGroupId(long groupId) {
        // A null or empty collection is replaced with a fresh list before adding. A non-empty
        // collection stored by setGroupIds is appended to in place, so the caller's collection
        // changes.
        if (CollectionUtils.isEmpty(this.groupIds)) {
            this.groupIds = Lists.newArrayList();
        }
        this.groupIds.add(groupId);
    }

    @Override
    public void addGroupCode(String groupCode) {
        if (CollectionUtils.isEmpty(this.groupCodes)) {
            this.groupCodes = Lists.newArrayList();
        }
        this.groupCodes.add(groupCode);
    }

    @Override
    public void addSearchTerm(String searchTerm) {
        if (CollectionUtils.isEmpty(this.searchTerms)) {
            this.searchTerms = Lists.newArrayList();
        }
        this.searchTerms.add(searchTerm);
    }

    @Override
    public List<SQLParameter> buildCondition(StringBuilder sql) {
        final List<SQLParameter> params = Lists.newArrayList();
        // The alias g is what the IN clauses and the SELECT g.* column list refer to.
        sql.append(" FROM ").append(TABLE_NAME).append(" AS g");
        if (needsJoinClause()) {
            // join group_user_relation to narrow groups down to those the user belongs to
            sql.append(" INNER JOIN ").append(USER_RELATION_NAME).append(" AS r").append(" ON g.id = r.groupId");
            if (userId != null) {
                // For an inner join, a condition in the ON clause filters the same rows as it
                // would in WHERE.
                sql.append(" AND r.userId = ?");
                params.add(new SQLParameter(userId));
            }
        }
        // needsWhereClause must cover exactly the conditions appended below; if they disagree,
        // conditions end up with no WHERE keyword or WHERE with no conditions.
        if (needsWhereClause()) {
            sql.append(" WHERE ");
        }

        // Tracks whether a condition has been written, so AND goes only between conditions and
        // never before the first.
        boolean isFollowing = false;
        if (CollectionUtils.isNotEmpty(this.groupIds)) {
            sql.append(SQLUtil.buildInClause("g.id", true, this.groupIds.size()));
            for (Long groupId : this.groupIds) {
                params.add(new SQLParameter(groupId));
            }
            isFollowing = true;
        }

        if (CollectionUtils.isNotEmpty(this.groupCodes)) {
            if (isFollowing) {
                sql.append(" AND ");
            }
            sql.append(SQLUtil.buildInClause("g.code", true, this.groupCodes.size()));
            for (String groupCode : this.groupCodes) {
                params.add(new SQLParameter(groupCode));
            }
            isFollowing = true;
        }

        if (CollectionUtils.isNotEmpty(this.searchTerms)) {
            if (isFollowing) {
                sql.append(" AND ");
            }
            SQLUtil.buildLikeClause(sql, params, Lists.newArrayList(SEARCH_COLUMNS), this.searchTerms);
            isFollowing = true;
        }

        if (this.groupType != null && this.groupType != GroupType.BOTH) {
            if (isFollowing) {
                sql.append(" AND ");
            }
            sql.append(" type = ?");
            // Type is stored as a boolean: DYNAMIC binds true, STATIC binds false.
            params.add(new SQLParameter(this.groupType == GroupType.DYNAMIC));
            isFollowing = true;
        }

        if (this.published != null & this.published != Published.BOTH) {
            if (isFollowing) {
                sql.append(" AND ");
            }
            sql.append(" published = ?");
            // PUBLIC binds true and PRIVATE binds false.
            params.add(new SQLParameter(this.published == Published.PUBLIC));
            isFollowing = true;
        }

        if (this.removed != null && this.removed != Removed.IGNORE) {
            if (isFollowing) {
                sql.append(" AND ");
            }
            sql.append(" removed = ?");
            // Removed.TRUE binds true; Removed.IGNORE skips this block, so removed and live groups
            // both match.
            params.add(new SQLParameter(this.removed == Removed.TRUE));
            isFollowing = true;
        }

        if (orderKey != null) {
            // 未指定の場合は ASC
            if (order == null) {
                // The default is written into the field itself, so later reads of order see ASC as
                // if a caller had set it.
                order = Order.ASC;
            }
            sql.append(" ORDER BY ").append(orderKey.getName()).append(" ").append(order.getName());
            if (orderKey != SortOrderKey.ID) {
                // IDをセカンダリソートキーとして使い、副次的な昇順で2次ソートする。
                // これを指定しないと毎回ソート順がランダムなため、固定する。
                sql.append(", ").append(SortOrderKey.ID.getName()).append(" ").append(Order.ASC.getName());
            }
        }

        // offset is only assigned together with limit, so both are set or both are null.
        SQLUtil.buildLimitOffsetClause(sql, params, limit, offset);

        return params;
    }

    private boolean needsJoinClause() {
        // Only a user filter needs the relation table; group ids alone are matched on g.id.
        return userId != null;
    }

    private boolean needsWhereClause() {
        return CollectionUtils.isNotEmpty(this.groupIds) || CollectionUtils.isNotEmpty(this.groupCodes)
                || CollectionUtils.isNotEmpty(this.searchTerms) || groupType == GroupType.DYNAMIC
                || groupType == GroupType.STATIC || published == Published.PRIVATE || published == Published.PUBLIC
                || removed == Removed.TRUE || removed == Removed.FALSE;
    }

    @Override
    public StringBuilder getSelectClause() {
        // SQL_CACHE is a MySQL query-cache hint, so this text assumes the MySQL dialect.
        return new StringBuilder("SELECT SQL_CACHE g.*");
    }

    @Override
    public StringBuilder getSelectClauseForCount() {
        // COUNT(*) counts rows of the joined result, so with a user filter it counts relation rows
        // that pass the other conditions.
        return new StringBuilder("SELECT SQL_CACHE COUNT(*)");
    }

    @Override
    public void setLimitOffset(long limit, long offset) {
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public void setGroupIds(Collection<Long> groupIds) {
        // Stores the caller's collection by reference; addGroupId may later append to it.
        this.groupIds = groupIds;
    }

    @Override
    public void setGroupCodes(Collection<String> groupCodes) {
        this.groupCodes = groupCodes;
    }

    @Override
    public void setSearchTerms(Collection<String> searchTerms) {
        this.searchTerms = searchTerms;
    }

    @Override
    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    @Override
    public void setPublished(Published published) {
        this.published = published;
    }

    @Override
    public void setRemoved(Removed removed) {
        this.removed = removed;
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
