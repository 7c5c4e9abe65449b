/*
 * Turns group IDs or codes into GROUP or GROUP_ORDER sync messages and hands them to SyncLogicUtil
 * for queueing. Each enqueue method calls a create method that first reads the matching static
 * groups through groupDao. When nothing matches, the create method returns null, so nothing is
 * queued. Adds and updates carry the groups converted to SyncGroupDto, deletes carry only the IDs
 * of groups already marked removed, and order updates carry EntityOrder values.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.dao.IGroupDao;
import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.logic.IGroupQuery;
import com.cybozu.common.directory.logic.impl.GroupQueryImpl;
import com.cybozu.common.sync.dto.SyncGroupDto;
import com.cybozu.common.sync.dxo.SyncBaseDxo;
import com.cybozu.common.sync.logic.ISyncGroupLogic;
import com.cybozu.common.sync.message.SyncGroupMessage;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SyncGroupLogicImpl implements ISyncGroupLogic {
    private final SyncBaseDxo syncBaseDxo = new SyncBaseDxo();
    private IGroupDao groupDao;

    /**
     * Every query starts as static groups that are not removed; callers narrow it by IDs or codes,
     * and the removed lookup switches the flag afterwards.
     */
    private IGroupQuery newQuery() {
        IGroupQuery query = new GroupQueryImpl();
        query.setGroupType(GroupType.STATIC);
        query.setRemoved(Removed.FALSE);
        return query;
    }

    private List<IGroup> getStaticGroupsByIds(Connection conn, Collection<Long> ids) {
        // A null or empty collection returns an empty list without touching the database, which
        // makes the calling create method return null.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }

        IGroupQuery query = newQuery();
        query.setGroupIds(ids);
        return groupDao.selectByQuery(conn, query);
    }

    private List<IGroup> getStaticRemovedGroupsByIds(Connection conn, Collection<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }

        IGroupQuery query = newQuery();
        query.setGroupIds(ids);
        // Overrides the default from newQuery, so only groups already flagged as removed are
        // found; IDs of groups that are still live are left out of the delete message.
        query.setRemoved(Removed.TRUE);
        return groupDao.selectByQuery(conn, query);
    }

    private List<IGroup> getStaticGroupsByCodes(Connection conn, List<String> codes) {
        if (CollectionUtils.isEmpty(codes)) {
            return Collections.emptyList();
        }

        IGroupQuery query = newQuery();
        query.setGroupCodes(codes);
        return groupDao.selectByQuery(conn, query);
    }

    @VisibleForTesting
    SyncMessage createSyncMessage(SyncGroupMessage syncGroupMessage, SyncMessage.Operation operation, Long operator) {
        // Wraps the group payload in a GROUP-type message; the operation argument alone tells
        // insert, update and delete apart.
        SyncMessage syncMessage = new SyncMessage();
        syncMessage.setSyncGroupMessage(syncGroupMessage);
        SyncLogicUtil.initMessage(syncMessage, SyncMessage.Type.GROUP, operation, operator);
        return syncMessage;
    }

    @Override
    public void enqueueAddGroups(Connection conn, List<String> groupCodes, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createAddMessage(conn, groupCodes, operator));
    }

    @VisibleForTesting
    SyncMessage createAddMessage(Connection conn, List<String> groupCodes, Long operator) {
        List<IGroup> addedGroups = getStaticGroupsByCodes(conn, groupCodes);
        // Codes that match no static, non-removed group are ignored; if none match, null is
        // returned and enqueueMessageUnlessNull queues nothing.
        if (addedGroups.isEmpty()) {
            return null;
        }

        SyncGroupMessage syncGroupMessage = new SyncGroupMessage();
        syncGroupMessage.setAddEntities(convertToSyncGroupDto(addedGroups));

        return createSyncMessage(syncGroupMessage, SyncMessage.Operation.INSERT, operator);
    }

    @Override
    public void enqueueDeleteGroups(Connection conn, List<Long> groupIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createDeleteMessage(conn, groupIds, operator));
    }

    @VisibleForTesting
    SyncMessage createDeleteMessage(Connection conn, List<Long> groupIds, Long operator) {
        List<IGroup> removedGroups = getStaticRemovedGroupsByIds(conn, groupIds);
        if (removedGroups.isEmpty()) {
            return null;
        }

        // Lists.transform gives a lazy view over removedGroups, so getId is called whenever an
        // element of the ID list is read, for example during serialization.
        SyncGroupMessage syncGroupMessage = new SyncGroupMessage();
        // 削除対象グループIDの抽出
        syncGroupMessage.setRemoveIds(Lists.transform(removedGroups, groupToIdFucntion()));
        return createSyncMessage(syncGroupMessage, SyncMessage.Operation.DELETE, operator);
    }

    private Function<IGroup, Long> groupToIdFucntion() {
        return new Function<IGroup, Long>() {
            @Override
            public Long apply(IGroup group) {
                return group.getId();
            }
        };
    }

    @Override
    public void enqueueUpdateGroups(Connection conn, List<Long> groupIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createUpdateMessage(conn, groupIds, operator));
    }

    @VisibleForTesting
    SyncMessage createUpdateMessage(Connection conn, List<Long> groupIds, Long operator) {
        List<IGroup> updatedGroups = getStaticGroupsByIds(conn, groupIds);
        // Example: for IDs 3 and 7 where only 3 is a live static group, the message carries one
        // updated group; with no matches at all, null is returned.
        if (updatedGroups.isEmpty()) {
            return null;
        }

        SyncGroupMessage syncGroupMessage = new SyncGroupMessage();
        syncGroupMessage.setUpdateEntities(convertToSyncGroupDto(updatedGroups));
        return createSyncMessage(syncGroupMessage, SyncMessage.Operation.UPDATE, operator);
    }

    private List<SyncGroupDto> convertToSyncGroupDto(List<IGroup> groups) {
        // Every group is converted and added, so the DTO list has the same size and order as the
        // group list; "ExcludesNull" only means null properties are not copied.
        return syncBaseDxo.convertListExcludesNull(SyncGroupDto.class, groups);
    }

    @Override
    public void enqueueUpdateGroupOrder(Connection conn, Collection<Long> groupIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createUpdateOrderMessage(conn, groupIds, operator));
    }

    @VisibleForTesting
    SyncMessage createUpdateOrderMessage(Connection conn, Collection<Long> groupIds, Long operator) {
        List<IGroup> groups = getStaticGroupsByIds(conn, groupIds);
        if (groups.isEmpty()) {
            return null;
        }

        List<EntityOrder<IGroup>> groupOrders = syncBaseDxo.convertToEntityOrder(groups);

        SyncMessage syncMessage = new SyncMessage();
        // Uses the GROUP_ORDER type, and the orders go on the message itself rather than on a
        // SyncGroupMessage; setting them after initMessage is fine because initMessage only sets
        // type, operation and operator.
        SyncLogicUtil.initMessage(syncMessage, SyncMessage.Type.GROUP_ORDER, SyncMessage.Operation.UPDATE, operator);
        syncMessage.setGroupOrders(groupOrders);

        return syncMessage;
    }

    /**
     * Setter injection point for the DAO; the query helpers dereference groupDao whenever a
     * non-empty ID or code list is passed, so it must be set before such calls.
     */
    public void setGroupDao(IGroupDao groupDao) {
        this.groupDao = groupDao;
    }
}
