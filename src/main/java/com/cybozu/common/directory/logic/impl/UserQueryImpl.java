/*
 * Collects user-search filters through add and set calls and turns them into the FROM, JOIN,
 * WHERE, ORDER BY and LIMIT part of a SQL query on the user table. A caller takes the builder from
 * getSelectClause or getSelectClauseForCount and passes it to buildCondition, which appends the
 * rest and returns the positional parameters in the order their placeholders appear. A null or
 * empty field adds nothing to the query. The add methods grow a list that is created on first use,
 * while the set methods replace the field with the caller's collection, so each kind overwrites
 * what the other stored.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.db.sql.SQLParameter;
import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.directory.GroupCondition;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.PrefixSearchKey;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.logic.IUserQuery;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.seasar.framework.util.StringUtil;
import org.seasar.framework.util.tiger.Pair;

/**
 * {@link IUserQuery} の実装クラス。
 * user.findXXX などの実装に SELECT 句、 FROM 句、 WHERE 句に関連する値を引き渡すために利用する。
 * 引き渡された値から SQL を組み立てる機能も持つ。
 *
 */
public class UserQueryImpl implements IUserQuery {

    private static final String TABLE_NAME = "_dir_user";

    private static final String ORG_RELATION_NAME =
        "_dir_org_user_relation";

    private static final String GROUP_RELATION_NAME =
        "_dir_group_user_relation";

    private static final String APP_RELATION_NAME =
        "_dir_available_user";

    private static final String SERVICE_TABLE_NAME =
        "available_services";

    /**
     * Columns that buildCondition hands to SQLUtil.buildLikeClause together with searchTerms.
     */
    private static final String SEARCH_COLUMNS[] = { "code", "name",
            "localName", "surNameReading", "givenNameReading" };

    private Collection<Long> userIds;

    private Collection<String> userCodes;

    private Collection<String> searchTerms;

    private Collection<Long> orgIds;

    private Collection<Long> groupIds;

    private Valid valid;

    private Removed removed;

    private Long titleId;

    private String serviceName;

    private UserSortOrderKey orderKey;

    private Order order;

    private Long limit;

    private Long offset;

    /**
     * Raw SQL text placed into the WHERE clause as it is, with no parameters of its own; it counts
     * only when it is not blank.
     */
    private String subQuery;

    private GroupCondition groupCondition;

    /**
     * Inclusive lower bound on the user column named by the key, written as "? <= u.<column>".
     */
    private Pair<PrefixSearchKey, String> fromPrefixCondition;

    /**
     * Exclusive upper bound, written as "u.<column> < ?", so together with the lower bound it
     * selects a half-open range.
     */
    private Pair<PrefixSearchKey, String> toPrefixCondition;

    /**
     * {@link Collection} に値を安全に追加する。
     * リストが null の場合は新たに生成する。
     *
     * @param list 追加対象のリスト
     * @param value 追加したい値
     * @return 追加後のリスト
     */
    private <T> Collection<T> addSafely(Collection<T> list, T value) {
        // A null collection is replaced by a new list, so the first add on an unset field works;
        // callers must store the returned list back into the field.
        if (list == null) {
            list = Lists.newArrayList();
        }
        list.add(value);
        return list;
    }

    @Override
    public void addUserId(long userId) {
        userIds = addSafely(userIds, userId);
    }

    @Override
    public void addUserCodes(String userCode) {
        this.userCodes = addSafely(userCodes, userCode);
    }

    @Override
    public void addSearchTerms(String searchTerm) {
        this.searchTerms = addSafely(searchTerms, searchTerm);
    }

    @Override
    public void addOrgId(Long orgId) {
        this.orgIds = addSafely(orgIds, orgId);
    }

    @Override
    public void addGroupId(Long groupId) {
        this.groupIds = addSafely(groupIds, groupId);
    }

    @Override
    public List<SQLParameter> buildCondition(final StringBuilder sql) {
        // Parameters are added in the same order as their "?" placeholders are appended, and
        // positional binding depends on that; moving a block changes both orders.
        final List<SQLParameter> params = Lists.newArrayList();

        sql.append(" FROM ").append(TABLE_NAME).append(" AS u");

        // The organization filter is applied as an inner join with an IN list on organizationId,
        // so only users related to one of the given organizations remain.
        if (CollectionUtils.isNotEmpty(orgIds)) {
            sql.append(" INNER JOIN ")
                .append(ORG_RELATION_NAME)
                .append(" AS o ON u.id = o.userId AND ")
                .append(SQLUtil.buildInClause("o.organizationId", true,
                                              orgIds.size()));
            for (final Long orgId : orgIds) {
                params.add(new SQLParameter(orgId));
            }

            // 役職 ID が設定された場合は、その条件も追加する
            // (所属で絞り込む場合にしか役職絞込みはできないため)
            if (titleId != null) {
                sql.append(" AND o.titleId = ?");
                params.add(new SQLParameter(titleId));
            }
        }

        // The group filter works like the organization filter, using the group relation table and
        // g.groupId.
        if (CollectionUtils.isNotEmpty(groupIds)) {
            sql.append(" INNER JOIN ")
                .append(GROUP_RELATION_NAME)
                .append(" AS g ON u.id = g.userId AND ")
                .append(SQLUtil.buildInClause("g.groupId", true, groupIds.size()));
            for (final Long groupId : groupIds) {
                params.add(new SQLParameter(groupId));
            }
        }

        // The service join applies only when valid is TRUE and serviceName is non-empty; it keeps
        // users listed for that service whose services row has a max_user other than 0. Its single
        // parameter follows the org and group ids, matching the order of the joins.
        if (valid == Valid.TRUE && (StringUtils.isNotEmpty(serviceName))) {
            sql.append(" INNER JOIN ")
                .append(APP_RELATION_NAME)
                .append(" AS a ON u.id = a.userId AND a.service = ?")
                .append(" INNER JOIN ")
                .append(SERVICE_TABLE_NAME)
                .append(" AS s ON a.service = s.service AND 0 != s.max_user");
            params.add(new SQLParameter(serviceName));
        }

        // WHERE is written only when one of the later conditions will emit text, so
        // needsWhereClause must test exactly what the blocks below test, or the query gets a stray
        // or missing WHERE.
        if (needsWhereClause()) {
            sql.append(" WHERE ");
        }

        // follows records whether a condition has already been written, so every later condition
        // is prefixed with AND and the first one is not.
        boolean follows = false;

        if (groupCondition != null) {
            // The group condition's query text is copied verbatim, and its args become parameters
            // in their given order.
            sql.append(groupCondition.getQuery());
            for (final Object arg : groupCondition.getArgs()) {
                params.add(new SQLParameter(arg));
            }
            follows = true;
        }

        if (StringUtil.isNotBlank(subQuery)) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }
            // The sub-query is padded with spaces because it is raw text placed next to other
            // fragments.
            sql.append(" ").append(subQuery).append(" ");
        }

        if (CollectionUtils.isNotEmpty(userIds)) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }
            sql.append(SQLUtil.buildInClause("u.id", true, userIds.size()));
            for (final Long userId : userIds) {
                params.add(new SQLParameter(userId));
            }
            follows = true;
        }

        if (CollectionUtils.isNotEmpty(userCodes)) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }
            sql.append(SQLUtil.buildInClause("u.code", true, userCodes.size()));
            for (final String code : userCodes) {
                params.add(new SQLParameter(code));
            }
        }

        if (CollectionUtils.isNotEmpty(searchTerms)) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }

            // buildLikeClause appends both the SQL text and the parameters for matching the search
            // terms against SEARCH_COLUMNS.
            SQLUtil.buildLikeClause(sql, params, Lists.newArrayList(
                    SEARCH_COLUMNS), searchTerms);
        }

        if (fromPrefixCondition != null) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }

            final String fromPrefix = fromPrefixCondition.getSecond();
            final PrefixSearchKey target = fromPrefixCondition.getFirst();
            // Example: a key whose getName is code with the value "ka" yields " ? <= u.code", with
            // "ka" bound.
            sql.append(" ? <= u.").append(target.getName());
            params.add(new SQLParameter(fromPrefix));
        }

        if (toPrefixCondition != null) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }

            final String toPrefix = toPrefixCondition.getSecond();
            final PrefixSearchKey target = toPrefixCondition.getFirst();
            sql.append(" u.").append(target.getName()).append(" < ?");
            params.add(new SQLParameter(toPrefix));
        }

        // A null removed, or any value other than TRUE and FALSE, leaves removal state unfiltered;
        // TRUE binds true and FALSE binds false.
        if (removed == Removed.TRUE || removed == Removed.FALSE) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }
            sql.append(" u.removed = ?");
            params.add(new SQLParameter(Boolean.valueOf(removed == Removed.TRUE)));
        }

        // Works the same way for valid, except that the bound value comes from valid.getValue().
        if (valid == Valid.TRUE || valid == Valid.FALSE) {
            if (follows) {
                sql.append(" AND ");
            } else {
                follows = true;
            }
            sql.append(" u.valid = ?");
            params.add(new SQLParameter(valid.getValue()));
        }

        if (orderKey != null) {
            // A missing direction defaults to ASC and is written back to the order field, so it
            // stays ASC for later calls.
            if (order == null) {
                order = Order.ASC;
            }
            sql.append(" ORDER BY ")
                .append(orderKey.getName())
                .append(" ")
                .append(order.getName());

            // Any key other than ID gets ID ascending as a second sort key, so rows that tie on
            // the first key come out in a fixed order from one page to the next.
            if (orderKey != UserSortOrderKey.ID) {
                sql.append(", ")
                    .append(UserSortOrderKey.ID.getName())
                    .append(" ")
                    .append(Order.ASC.getName());
            }
        }

        // Limit and offset come after ORDER BY, so any parameters they add follow all the others.
        SQLUtil.buildLimitOffsetClause(sql, params, limit, offset);

        return params;
    }

    /**
     * Mirrors the WHERE-clause blocks of buildCondition; orgIds, groupIds, titleId and serviceName
     * are absent because they go only into join ON clauses.
     */
    private boolean needsWhereClause() {
        return groupCondition != null
            || CollectionUtils.isNotEmpty(userIds)
            || CollectionUtils.isNotEmpty(userCodes)
            || CollectionUtils.isNotEmpty(searchTerms)
            || fromPrefixCondition != null
            || toPrefixCondition != null
            || removed == Removed.TRUE || removed == Removed.FALSE
            || valid == Valid.TRUE || valid == Valid.FALSE
            || StringUtils.isNotBlank(subQuery);
    }

    @Override
    public StringBuilder getSelectClause() {
        // SQL_CACHE is a MySQL query-cache hint, and u is the alias that buildCondition gives the
        // user table.
        return new StringBuilder("SELECT SQL_CACHE u.*");
    }

    @Override
    public StringBuilder getSelectClauseForCount() {
        return new StringBuilder("SELECT SQL_CACHE COUNT(*)");
    }

    @Override
    public void setLimitOffset(final long limit, final long offset) {
        // Both arguments are boxed into the Long fields, so after this call neither field is null.
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public void setFromPrefixCondition(
            final PrefixSearchKey target, final String from) {
        // Replaces any earlier lower bound; the target and the value are stored as given.
        this.fromPrefixCondition = new Pair<PrefixSearchKey, String>(target, from);

    }

    @Override
    public void setToPrefixCondition(
            final PrefixSearchKey target, final String to) {
        this.toPrefixCondition = new Pair<PrefixSearchKey, String>(target, to);

    }

    @Override
    public void setUserIds(final Collection<Long> userIds) {
        // Replaces the whole collection, including ids added earlier with addUserId; later add
        // calls then append to this same collection.
        this.userIds = userIds;
    }

    @Override
    public void setUserCodes(final Collection<String> userCodes) {
        this.userCodes = userCodes;
    }

    @Override
    public void setSearchTerms(final Collection<String> searchTerms) {
        this.searchTerms = searchTerms;
    }

    @Override
    public void setOrgIds(final Collection<Long> orgIds) {
        this.orgIds = orgIds;
    }

    @Override
    public void setGroupIds(final Collection<Long> groupIds) {
        this.groupIds = groupIds;
    }

    @Override
    public void setValid(final Valid valid) {
        this.valid = valid;
    }

    @Override
    public void setRemoved(final Removed removed) {
        this.removed = removed;
    }

    @Override
    public void setTitleId(final Long titleId) {
        this.titleId = titleId;
    }

    @Override
    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void setOrderKey(final UserSortOrderKey orderKey) {
        // A null key removes ORDER BY entirely, and the order field is then ignored.
        this.orderKey = orderKey;
    }

    @Override
    public void setOrder(final Order order) {
        this.order = order;
    }

    public String getSubQuery() {
        return subQuery;
    }

    @Override
    public void setSubQuery(final String subQuery) {
        this.subQuery = subQuery;
    }

    @Override
    public void setGroupCondition(GroupCondition groupCondition) {
        this.groupCondition = groupCondition;
    }
}
