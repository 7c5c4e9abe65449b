/*
 * Collects filter, sort and paging settings for organization lookups and turns them into the tail
 * of a SQL statement. Setters only store values. buildCondition later writes FROM, an optional
 * join to the user relation table, a WHERE clause whose conditions are joined by AND, then ORDER
 * BY and limit/offset. It returns the bind parameters in the same order as their placeholders, and
 * callers put that text after the select list from getSelectClause or getSelectClauseForCount.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.logic.IOrganizationQuery;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class OrganizationQueryImpl implements IOrganizationQuery {
    /**
     * Columns matched against each search term through SQLUtil.buildLikeClause.
     */
    private static final String[] SEARCH_COLUMNS = {
        "code", "name", "localName"
    };

    private static final String TABLE_NAME = "_dir_organization";
    private static final String USER_RELATION_NAME = "_dir_org_user_relation";

    /**
     * A null or empty collection, or a null scalar, means that filter is left out of the SQL.
     */
    private Collection<Long> organizationIds;
    private Collection<String> organizationCodes;
    private Collection<Long> parentIds;
    private Collection<String> searchTerms;
    /**
     * Maps column name to direction; insertion order becomes the ORDER BY order.
     */
    private Map<String, String> sortOrders;
    private Removed removed;
    private Long userId;
    private Long limit;
    private Long offset;
    private Integer depthLower;
    private Integer depthUpper;
    private String prefixOfHierarchyPath;

    @Override
    public void addOrganizationId(final long orgId) {
        if (organizationIds == null) {
            organizationIds = Lists.newArrayList();
        }
        organizationIds.add(orgId);
    }

    @Override
    public void addOrganizationCode(final String code) {
        if (organizationCodes == null) {
            organizationCodes = Lists.newArrayList();
        }
        organizationCodes.add(code);
    }

    @Override
    public void setSearchTerm(final String searchTerm) {
    	if (searchTerms == null) {
            searchTerms = Lists.newArrayList();
        }
        searchTerms.add(searchTerm);
    }

    /**
     * Only a user id filter needs the relation table joined.
     */
    private boolean needsJoinClause() {
        return userId != null;
    }

    @Override
    public List<SQLParameter> buildCondition(StringBuilder sql) {
        List<SQLParameter> params = Lists.newArrayList();

        sql.append(" FROM ").append(TABLE_NAME).append(" AS o");
        if (needsJoinClause()) {
            sql.append(" INNER JOIN ").append(USER_RELATION_NAME)
                .append(" AS r ON o.id = r.organizationId AND r.userId = ?");

            // The join's placeholder comes before every WHERE placeholder, so its parameter is
            // added first to keep the list order matching the SQL.
            params.add(new SQLParameter(userId));
        }
        // needsWhereClause must test exactly the conditions written below; if the two disagreed,
        // the statement would have a bare WHERE or conditions with no WHERE.
        if (needsWhereClause()) {
            sql.append(" WHERE ");
        }

        // follows records whether a condition has already been written, so each later condition is
        // prefixed with AND.
        boolean follows = false;
        if (CollectionUtils.isNotEmpty(organizationIds)) {
            sql.append(SQLUtil.buildInClause("o.id", true, organizationIds.size()));
            for (final Long orgId : organizationIds) {
                params.add(new SQLParameter(orgId));
            }
            follows = true;
        }

        if (CollectionUtils.isNotEmpty(organizationCodes)) {
            if (follows) {
                sql.append(" AND ");
            }
            else {
                follows = true;
            }
            sql.append(SQLUtil.buildInClause("o.code", true, organizationCodes.size()));
            for (final String orgCode : organizationCodes) {
                params.add(new SQLParameter(orgCode));
            }
        }

        if (CollectionUtils.isNotEmpty(parentIds)) {
            if (follows) {
                sql.append(" AND ");
            }
            else {
                follows = true;
            }

            sql.append(SQLUtil.buildInClause("o.parentOrg", true, parentIds.size()));
            for (final Long parentId : parentIds) {
                params.add(new SQLParameter(parentId));
            }
        }

        if (CollectionUtils.isNotEmpty(searchTerms)) {
        	if (follows) {
        		sql.append(" AND ");
        	}
        	else {
        		follows = true;
        	}
        	
        	SQLUtil.buildLikeClause(sql, params, Lists.newArrayList(SEARCH_COLUMNS), searchTerms);
        }

        if (StringUtils.isNotEmpty(prefixOfHierarchyPath)) {
            if (follows) {
                sql.append(" AND ");
            }
            else {
                follows = true;
            }
            // The prefix match also selects the organization whose path equals the prefix, which
            // is why callers pair it with a depth range. For the prefix "/11/", the bound value is
            // "/11/%".
            sql.append("o.hpath LIKE ?");
            params.add(new SQLParameter(prefixOfHierarchyPath + "%"));
        }

        if (depthLower != null) {
            if (follows) {
                sql.append(" AND ");
            }
            else {
                follows = true;
            }
            sql.append("? <= o.depth");
            params.add(new SQLParameter(depthLower));
        }

        if (depthUpper != null) {
            if (follows) {
                sql.append(" AND ");
            }
            else {
                follows = true;
            }
            sql.append("o.depth <= ?");
            params.add(new SQLParameter(depthUpper));
        }

        // Any other value, such as Removed.IGNORE or null, adds no filter, so removed rows and
        // live rows are both returned.
        if (removed == Removed.TRUE || removed == Removed.FALSE) {
            if (follows) {
                sql.append(" AND ");
            }
            else {
                follows = true;
            }

            sql.append(" o.removed = ?");
            params.add(new SQLParameter(removed == Removed.TRUE));
        }

        if (sortOrders != null) {
            sql.append(" ORDER BY ");
            boolean orderByFollows = false;
            for (Map.Entry<String, String> order : sortOrders.entrySet()) {
                if (orderByFollows)
                    sql.append(" , ");
                else
                    orderByFollows = true;
                // Column names are written into the SQL text as given, not bound as parameters.
                sql.append(order.getKey());
                sql.append(" ");
                sql.append(order.getValue());
            }
            // Unless the ID key is already among the sort keys, it is appended last in ascending
            // order as a tiebreaker, so rows with equal sort values come back in a fixed order
            // from page to page.
            if (!sortOrders.containsKey(SortOrderKey.ID.getName())) {
               	sql.append(", ").append(SortOrderKey.ID.getName()).append(" ").append(Order.ASC.getName());
            }
        }

        // Paging is written last, after ORDER BY, and its values join the end of the same
        // parameter list.
        SQLUtil.buildLimitOffsetClause(sql, params, limit, offset);

        return params;
    }

    private boolean needsWhereClause() {
        return CollectionUtils.isNotEmpty(organizationIds)
            || CollectionUtils.isNotEmpty(organizationCodes)
            || CollectionUtils.isNotEmpty(parentIds)
            || CollectionUtils.isNotEmpty(searchTerms)
            || removed == Removed.TRUE || removed == Removed.FALSE
            || StringUtils.isNotEmpty(prefixOfHierarchyPath)
            || depthLower != null || depthUpper != null;
    }

    @Override
    public StringBuilder getSelectClause() {
        // SQL_CACHE is a MySQL query-cache hint; selecting only o.* keeps joined relation columns
        // out of the returned rows.
        return new StringBuilder("SELECT SQL_CACHE o.*");
    }

	@Override
	public StringBuilder getSelectClauseForCount() {
        return new StringBuilder("SELECT SQL_CACHE COUNT(*)");
	}

    @Override
    public void setLimitOffset(final long limit, final long offset) {
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public void setSortOrder(final String columnName, final Order order) {
        // A repeated column overwrites its direction but keeps its original position in the ORDER
        // BY list.
        if (sortOrders == null) {
            sortOrders = Maps.newLinkedHashMap();
        }
        sortOrders.put(columnName, order.getName());
    }

    @Override
    public void setDepthRange(Integer lowerBound, Integer upperBound) {
    	// Either bound may be null to leave that side of the range open.
    	this.depthLower = lowerBound;
    	this.depthUpper = upperBound;
    }

    @Override
    public void setOrganizationIds(Collection<Long> organizationIds) {
          // Replaces any ids added earlier with addOrganizationId; the given collection is stored
          // as is, not copied.
          this.organizationIds = organizationIds;
    }

    @Override
    public void setOrganizationCodes(Collection<String> organizationCodes) {
    	this.organizationCodes = organizationCodes;
    }

    @Override
    public void setParentIds(Collection<Long> parentIds) {
    	this.parentIds = parentIds;
    }

    @Override
    public void setSearchTerms(Collection<String> searchTerms) {
    	this.searchTerms = searchTerms;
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
	public void setPrefixOfHierarchyPath(String prefixOfHierarchyPath) {
		this.prefixOfHierarchyPath = prefixOfHierarchyPath;
	}
}
