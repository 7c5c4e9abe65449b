/*
 * Answers group lookups, counts and membership checks by filling a fresh GroupQueryImpl with
 * filters and handing it to the group DAO. Static membership is a join against the group-user
 * relation table. Dynamic membership is computed in memory: each group's stored condition is
 * parsed and the user logic is asked which users match it. The four collaborators arrive through
 * the setters and must all be set before the public methods run. Beyond those collaborators the
 * class keeps no state, and each query object serves one DAO call only.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.EntityComparator;
import com.cybozu.common.directory.GroupCondition;
import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.dao.IGroupDao;
import com.cybozu.common.directory.dao.IGroupUserRelationDao;
import com.cybozu.common.directory.entity.GroupUserRelation;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.exception.CannotReverseToExpressionException;
import com.cybozu.common.directory.exception.IllegalGroupTypeQueryException;
import com.cybozu.common.directory.exception.IllegalKeyOperatorPairException;
import com.cybozu.common.directory.exception.InvalidQueryParameterException;
import com.cybozu.common.directory.exception.NonExistentEntityCodeException;
import com.cybozu.common.directory.logic.IGroupLogic;
import com.cybozu.common.directory.logic.IGroupQuery;
import com.cybozu.common.directory.logic.IUserLogic;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;
import com.cybozu.common.directory.util.query.GroupConditionConverter;
import com.cybozu.common.directory.util.query.StoredConditionConverter;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class GroupLogicImpl implements IGroupLogic {

    private IGroupDao groupDao;

    /**
     * Used only by getStaticRelationsByGroupIds.
     */
    private IGroupUserRelationDao groupUserRelationDao;

    /**
     * Used only to turn a dynamic group's condition into its matching users.
     */
    private IUserLogic userLogic;

    private IDirectoryDatabaseService directoryDatabaseService;

    private Connection getConnection() {
        return directoryDatabaseService.getConnection();
    }

    /**
     * A new query per call is needed because GroupQueryImpl accumulates filters and writes a
     * default order back into itself while building SQL, so a reused one would carry settings
     * over.
     */
    private IGroupQuery newQuery() {
        return new GroupQueryImpl();
    }

    /**
     * リストの先頭（最初の一つ）の要素を返します。実体がなければ <code>null</code> を返します。
     */
    private <T> T headOrNull(List<T> list) {
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    /**
     * Sets no id, code, term or user filter, so with GroupType.BOTH, Published.BOTH and
     * Removed.IGNORE it pages over every group.
     */
    @Override
    public List<IGroup> get(GroupType groupType, Published published, Removed removed, SortOrderKey orderKey,
            Order order, long offset, long limit) {
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setGroupType(groupType);
        query.setPublished(published);
        query.setRemoved(removed);
        query.setOrderKey(orderKey);
        query.setOrder(order);
        // The query takes limit first while this method receives offset first; swapping them pages
        // the wrong rows.
        query.setLimitOffset(limit, offset);
        return groupDao.selectByQuery(getConnection(), query);
    }

    @Override
    public IGroup getByCode(String groupCode) {
        // Uses the widest filters (both types, published or not, removed ignored), so private and
        // removed groups are still found; ordering by id ascending means the smallest id wins if
        // several rows match.
        return headOrNull(getByCodes(Lists.newArrayList(groupCode), GroupType.BOTH, Published.BOTH, Removed.IGNORE,
                SortOrderKey.ID, Order.ASC));
    }

    @Override
    public IGroup getById(long groupId) {
        // Same widest-filter lookup as getByCode, keyed on the id; an unknown id yields null
        // through headOrNull.
        return headOrNull(getByIds(Lists.newArrayList(groupId), GroupType.BOTH, Published.BOTH, Removed.IGNORE,
                SortOrderKey.ID, Order.ASC));
    }

    @Override
    public List<IGroup> getByCodes(Collection<String> groupCodes, GroupType groupType, Published published,
            Removed removed, SortOrderKey orderKey, Order order) {
        // Returning early matters because an empty code list adds no IN clause, so the query would
        // match every group passing the other filters instead of none.
        if (CollectionUtils.isEmpty(groupCodes)) {
            return Collections.emptyList();
        }
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setGroupCodes(groupCodes);
        query.setGroupType(groupType);
        query.setPublished(published);
        query.setRemoved(removed);
        query.setOrderKey(orderKey);
        query.setOrder(order);
        return groupDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IGroup> getByIds(Collection<Long> groupIds, GroupType groupType, Published published, Removed removed,
            SortOrderKey orderKey, Order order) {
        // Same guard as getByCodes: an empty id list must mean no result, not every group.
        if (CollectionUtils.isEmpty(groupIds)) {
            return Collections.emptyList();
        }
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setGroupIds(groupIds);
        query.setGroupType(groupType);
        query.setPublished(published);
        query.setRemoved(removed);
        query.setOrderKey(orderKey);
        query.setOrder(order);
        return groupDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IGroup> getByUserId(long userId, GroupType groupType, Published published, Removed removed,
            SortOrderKey orderKey, Order order) {
        List<IGroup> groups = Lists.newArrayList();
        // Static and dynamic groups are found by different means, so any value other than STATIC
        // or DYNAMIC runs both paths and concatenates their results.
        switch (groupType) {
        case STATIC:
            groups.addAll(getStaticByUserId(userId, published, removed, orderKey, order));
            break;
        case DYNAMIC:
            groups.addAll(getDynamicByUserId(userId, published, removed, orderKey, order));
            break;
        case BOTH:
        default:
            groups.addAll(getStaticByUserId(userId, published, removed, orderKey, order));
            groups.addAll(getDynamicByUserId(userId, published, removed, orderKey, order));
            // 当メソッド呼び出し時、join された objects はソート順を保持できないため、インスタンス自体のソート
            Collections.sort(groups, new EntityComparator(orderKey, order));
            break;
        }
        return groups;
    }

    /**
     * Setting a user id makes the query join the relation table, so only groups with a relation
     * row for this user come back.
     */
    private List<IGroup> getStaticByUserId(long userId, Published published, Removed removed, SortOrderKey orderKey,
            Order order) {
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setUserId(userId);
        query.setGroupType(GroupType.STATIC);
        query.setPublished(published);
        query.setRemoved(removed);
        query.setOrderKey(orderKey);
        query.setOrder(order);
        return groupDao.selectByQuery(getConnection(), query);
    }

    private List<IGroup> getDynamicByUserId(long userId, Published published, Removed removed, SortOrderKey orderKey,
            Order order) {
        // Every dynamic group passing the filters is loaded with no paging (offset 0, limit
        // Long.MAX_VALUE), then tested one by one, each test running its own user search, so the
        // cost grows with the number of dynamic groups.
        List<IGroup> groups = get(GroupType.DYNAMIC, published, removed, orderKey, order, 0, Long.MAX_VALUE);
        List<IGroup> result = Lists.newArrayList();
        for (IGroup iGroup : groups) {
            if (belongsToDynamicGroup(userId, iGroup)) {
                result.add(iGroup);
            }
        }
        return result;
    }

    @Override
    public List<IGroup> getByTerms(Collection<String> terms, long offset, long limit, GroupType groupType,
            Published published, Removed removed, SortOrderKey orderKey, Order order) {
        // An empty term list returns nothing rather than running a search with no term filter.
        if (CollectionUtils.isEmpty(terms)) {
            return Collections.emptyList();
        }
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setSearchTerms(terms);
        query.setGroupType(groupType);
        query.setPublished(published);
        query.setRemoved(removed);
        // Setter order does not matter here, since the query only stores values until
        // buildCondition reads them all.
        query.setLimitOffset(limit, offset);
        query.setOrderKey(orderKey);
        query.setOrder(order);
        return groupDao.selectByQuery(getConnection(), query);
    }

    @Override
    public long count(GroupType groupType, Published published, Removed removed) {
        // Same filters as get but without ordering or paging, so the count is not limited to one
        // page.
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setGroupType(groupType);
        query.setPublished(published);
        query.setRemoved(removed);
        return groupDao.countByQuery(getConnection(), query);
    }

    @Override
    public long countByTerms(Collection<String> terms, GroupType groupType, Published published, Removed removed) {
        if (CollectionUtils.isEmpty(terms)) {
            // Zero for no terms, consistent with getByTerms returning an empty list.
            return 0;
        }
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.setSearchTerms(terms);
        query.setGroupType(groupType);
        query.setPublished(published);
        query.setRemoved(removed);
        return groupDao.countByQuery(getConnection(), query);
    }

    @Override
    public boolean belongsTo(long userId, long groupId) {
        // An id with no group makes getById return null, which the overload answers with false.
        return belongsTo(userId, getById(groupId));
    }

    @Override
    public boolean belongsTo(long userId, IGroup group) {
        if (group == null) {
            return false;
        }
        // isType() true marks a dynamic group, consistent with GroupQueryImpl binding true for
        // GroupType.DYNAMIC on the type column.
        return group.isType() ? belongsToDynamicGroup(userId, group) : belongsToStaticGroup(userId, group);
    }

    private boolean belongsToDynamicGroup(long userId, IGroup group) {
        String json = group.getGroupCondition();
        // A dynamic group with a blank stored condition is treated as having no members.
        if (StringUtils.isBlank(json)) {
            return false;
        }
        GroupCondition condition = GroupConditionConverter.createGroupCondition(json);
        // All users matching the parsed condition are fetched and scanned linearly for the id.
        List<IUser> users = userLogic.getByGroupCondition(null, condition);
        for (IUser user : users) {
            // equals receives userId boxed to Long, so this matches only when getId() also yields
            // a Long of the same value.
            if (user.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private boolean belongsToStaticGroup(long userId, IGroup group) {
        // Counts relation rows linking this one group to this user; published and removed are
        // opened fully so only the relation decides.
        IGroupQuery query = newQuery();
        // NamedQuery パラメタの設定
        query.addGroupId(group.getId());
        query.setUserId(userId);
        query.setGroupType(GroupType.STATIC);
        query.setPublished(Published.BOTH);
        query.setRemoved(Removed.IGNORE);
        return 0 < groupDao.countByQuery(getConnection(), query);
    }

    @Override
    public boolean isBuiltIn(IGroup group) {
        if (group == null) {
            return false;
        }
        // A group without an id, for example one not yet stored, is never treated as built in.
        Long groupId = group.getId();
        if (groupId == null) {
            return false;
        }
        // Built-in status depends solely on the id appearing in CommonConst.BUILTIN_GROUPS; code
        // and name play no part.
        return ArrayUtils.contains(CommonConst.BUILTIN_GROUPS, groupId);
    }

    @Override
    public String encodeCondition(String condition) throws InvalidQueryParameterException,
            IllegalGroupTypeQueryException, NonExistentEntityCodeException, IllegalKeyOperatorPairException {
        // Pure delegation: the converter's exceptions pass straight to the caller with no extra
        // checks here.
        return StoredConditionConverter.convertExpressionToStored(condition);
    }

    @Override
    public String decodeCondition(String stored) throws CannotReverseToExpressionException {
        return StoredConditionConverter.convertStoredToExpression(stored);
    }

    /**
     * Collaborators are injected through these setters rather than through annotated fields.
     */
    public void setGroupDao(IGroupDao groupDao) {
        this.groupDao = groupDao;
    }

    public void setGroupUserRelationDao(IGroupUserRelationDao groupUserRelationDao) {
        this.groupUserRelationDao = groupUserRelationDao;
    }

    public void setUserLogic(IUserLogic userLogic) {
        this.userLogic = userLogic;
    }

    public void setDirectoryDatabaseService(IDirectoryDatabaseService databaseService) {
        this.directoryDatabaseService = databaseService;
    }

    @Override
    public List<GroupUserRelation> getStaticRelationsByGroupIds(Collection<Long> groupIds) {
        // Returns static relation rows only; dynamic group members are worked out from conditions
        // by belongsToDynamicGroup instead.
        return groupUserRelationDao.selectByGroupIds(getConnection(), groupIds);
    }

}
