/*
 * Builds relation sync messages. For each given user it gives the full list of that user's groups
 * (UG_RELATION), and for each given group the full list of its users (GU_RELATION). All relation
 * rows for the input IDs are read in one DAO call and grouped into a multimap keyed by the subject
 * ID. One Relation is then emitted per input ID, in input order, so a duplicated input ID yields a
 * duplicated Relation. Empty or null input returns null; otherwise a message is built even when no
 * rows are found.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.dao.IGroupUserRelationDao;
import com.cybozu.common.directory.entity.GroupUserRelation;
import com.cybozu.common.sync.logic.ISyncUserGroupRelationLogic;
import com.cybozu.common.sync.message.SyncGroupRelationMessage;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncMessage.Operation;
import com.cybozu.common.sync.message.SyncMessage.Type;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SyncUserGroupRelationLogicImpl implements ISyncUserGroupRelationLogic {

    private IGroupUserRelationDao groupUserRelationDao;

    @Override
    public void enqueueUpdateUsersGroups(Connection conn, List<Long> userIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createUsersGroupsMessage(conn, userIds, operator));
    }

    SyncMessage createUsersGroupsMessage(Connection conn, List<Long> userIds, Long operator) {

        if (CollectionUtils.isEmpty(userIds)) {
            return null;
        }

        // One query covers all users instead of one query per user.
        List<GroupUserRelation> guRelations = groupUserRelationDao.selectByUserIds(conn, userIds);

        ListMultimap<Long, Long> userGroupsMap = mapByUserId(guRelations);

        SyncGroupRelationMessage groupRelationMessage = createSyncGroupRelationMessage();
        // Iterating the input IDs rather than the multimap keys gives a Relation to users with no
        // rows too. For example, userIds [1, 2] with rows (group 10, user 1) and (group 11, user
        // 1) give 1 → [10, 11] and 2 → [].
        for (Long userId : userIds) {
            addSyncGroupRelation(groupRelationMessage, userId, userGroupsMap.get(userId));
        }

        SyncMessage syncMessage = new SyncMessage();
        SyncLogicUtil.initMessage(syncMessage, Type.UG_RELATION, Operation.UPDATE, operator);
        syncMessage.setUserGroupRelation(groupRelationMessage);
        return syncMessage;
    }

    @Override
    public void enqueueUpdateGroupsUsers(Connection conn, List<Long> groupIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createGroupsUsersMessage(conn, groupIds, operator));
    }

    @VisibleForTesting
    SyncMessage createGroupsUsersMessage(Connection conn, List<Long> groupIds, Long operator) {
        if (CollectionUtils.isEmpty(groupIds)) {
            return null;
        }

        List<GroupUserRelation> guRelations = groupUserRelationDao.selectByGroupIds(conn, groupIds);
        ListMultimap<Long, Long> groupUsersMap = mapByGroupId(guRelations);

        SyncGroupRelationMessage groupRelationMessage = createSyncGroupRelationMessage();
        for (Long groupId : groupIds) {
            addSyncGroupRelation(groupRelationMessage, groupId, groupUsersMap.get(groupId));
        }

        SyncMessage syncMessage = new SyncMessage();
        SyncLogicUtil.initMessage(syncMessage, Type.GU_RELATION, Operation.UPDATE, operator);
        syncMessage.setGroupUserRelation(groupRelationMessage);
        return syncMessage;
    }

    private ListMultimap<Long, Long> mapByGroupId(List<GroupUserRelation> guRelations) {
        // ArrayListMultimap keeps duplicate values and the row order within each key; its get
        // returns an empty list for a key that has no rows.
        ListMultimap<Long, Long> result = ArrayListMultimap.create();
        for (GroupUserRelation rel : guRelations) {
            result.put(rel.getGroupId(), rel.getUserId());
        }
        return result;
    }

    private ListMultimap<Long, Long> mapByUserId(List<GroupUserRelation> guRelations) {
        ListMultimap<Long, Long> result = ArrayListMultimap.create();
        for (GroupUserRelation rel : guRelations) {
            result.put(rel.getUserId(), rel.getGroupId());
        }
        return result;
    }

    private void addSyncGroupRelation(SyncGroupRelationMessage message, Long subjectId, List<Long> objectIds) {
        SyncGroupRelationMessage.Relation relation = new SyncGroupRelationMessage.Relation();
        relation.setSubjectId(subjectId);
        // A null list becomes an empty list, so receivers always see a list of object IDs.
        if (objectIds == null) {
            relation.setObjectIds(Collections.<Long> emptyList());
        } else {
            relation.setObjectIds(objectIds);
        }
        message.getRelations().add(relation);
    }

    private SyncGroupRelationMessage createSyncGroupRelationMessage() {
        SyncGroupRelationMessage message = new SyncGroupRelationMessage();
        // The relations list must exist before addSyncGroupRelation appends to it through
        // getRelations().
        message.setRelations(Lists.<SyncGroupRelationMessage.Relation> newArrayList());
        return message;
    }

    /**
     * Must be set before either create method runs with non-empty input.
     */
    public void setGroupUserRelationDao(IGroupUserRelationDao groupUserRelationDao) {
        this.groupUserRelationDao = groupUserRelationDao;
    }
}
