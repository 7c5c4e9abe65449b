/*
 * Builds the organization relation part of sync messages, where each user id maps organization ids
 * to the name of the user's title there. Titles are loaded once per call into an id-keyed map.
 * Relations are loaded in one query for all users and grouped by user. Each requested user then
 * gets one Relation in input order. SyncUserLogicImpl embeds the public createUORelationMessage,
 * and enqueueUpdateUsersOrganizations wraps the same result in a UO_RELATION UPDATE message and
 * queues it.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.dao.IOrganizationUserRelationDao;
import com.cybozu.common.directory.dao.ITitleDao;
import com.cybozu.common.directory.entity.ITitle;
import com.cybozu.common.directory.entity.OrganizationUserRelation;
import com.cybozu.common.directory.logic.ITitleQuery;
import com.cybozu.common.directory.logic.impl.TitleQueryImpl;
import com.cybozu.common.sync.logic.ISyncUserOrgRelationLogic;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncOrgRelationMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class SyncUserOrgRelationLogicImpl implements ISyncUserOrgRelationLogic {

	private IOrganizationUserRelationDao organizationUserRelationDao;

	private ITitleDao titleDao;

	@VisibleForTesting
	Map<Long, ITitle> getTitleMap(Connection conn) {
		ITitleQuery query = new TitleQueryImpl();
		query.excludeNoTitle();
		query.setRemoved(Removed.FALSE);
		
		List<ITitle> titles = titleDao.selectByQuery(conn, query);
		Map<Long, ITitle> result = Maps.newHashMap();
		for (ITitle title : titles) {
			result.put(title.getId(), title);
		}
		return result;
	}

	@Override
	public void enqueueUpdateUsersOrganizations(Connection conn,
			List<Long> userIds, Long operator) {
		// The title map is loaded before the empty check in createUpdateMessage, so an empty id
		// list still costs one title query and then queues nothing.
		Map<Long, ITitle> titleMap = getTitleMap(conn);

		SyncMessage syncMessage = createUpdateMessage(conn, userIds, titleMap,
				operator);
		SyncLogicUtil.enqueueMessageUnlessNull(conn, syncMessage);
	}

	@VisibleForTesting
	SyncMessage createUpdateMessage(Connection conn, List<Long> userIds,
			Map<Long, ITitle> titleMap, Long operator) {
		if (CollectionUtils.isEmpty(userIds))
			return null;

		SyncOrgRelationMessage relationMessage = createUORelationMessage(conn,
				userIds, titleMap);

		SyncMessage syncMessage = SyncLogicUtil.createSyncMessage(
				SyncMessage.Type.UO_RELATION, SyncMessage.Operation.UPDATE,
				operator);
		syncMessage.setUserOrgRelation(relationMessage);

		return syncMessage;
	}

	private SyncOrgRelationMessage createUORelationMessage(Connection conn,
			List<Long> userIds, Map<Long, ITitle> titleMap) {
		ListMultimap<Long, OrganizationUserRelation> userOrgsMap = userOrgsMap(
				conn, userIds);
		List<SyncOrgRelationMessage.Relation> relations = Lists.newArrayList();
		// Iterates the requested ids rather than the query rows, so a user with no memberships
		// still gets a Relation with an empty map. Duplicate ids yield duplicate Relation entries.
		for (Long userId : userIds) {
			List<OrganizationUserRelation> userOrgs = userOrgsMap.get(userId);
			relations.add(createRelation(conn, userId, userOrgs, titleMap));
		}

		SyncOrgRelationMessage relationMessage = new SyncOrgRelationMessage();
		relationMessage.setRelations(relations);

		return relationMessage;
	}

	private ListMultimap<Long, OrganizationUserRelation> userOrgsMap(
			Connection conn, List<Long> userIds) {
		List<OrganizationUserRelation> relations = organizationUserRelationDao
				.selectByUserIds(conn, userIds);

		// ArrayListMultimap keeps each user's relations in DAO order, and get returns an empty
		// list for users with no rows.
		ListMultimap<Long, OrganizationUserRelation> result = ArrayListMultimap
				.create();
		for (OrganizationUserRelation relation : relations) {
			result.put(relation.getUserId(), relation);
		}
		return result;
	}

	private SyncOrgRelationMessage.Relation createRelation(Connection conn,
			Long userId, List<OrganizationUserRelation> userOrgs, Map<Long, ITitle> titleMap) {
		Map<Long, String> orgTitleMap = Maps.newHashMap();
		if (userOrgs != null) {
			for (OrganizationUserRelation uoRel : userOrgs) {
				ITitle title = titleMap.get(uoRel.getTitleId());
				// A missing title, whether removed, the no-title entry or an unknown id, becomes
				// an empty string rather than null.
				String titleName = title == null ? "" : title.getName();
				// Keyed by organization id, so if a user has two relations to organization 5,
				// first Manager then an unknown title, the map ends with 5 mapped to the empty
				// string.
				orgTitleMap.put(uoRel.getOrganizationId(), titleName);
			}
		}
		
		SyncOrgRelationMessage.Relation result = new SyncOrgRelationMessage.Relation();
		result.setSubjectId(userId);
		result.setObjectTitles(orgTitleMap);
		
		return result;
	}

	@Override
	public SyncOrgRelationMessage createUORelationMessage(Connection conn,
			List<Long> userIds) {
		// Each call loads a fresh title map, so two relation messages built separately each query
		// titles once.
		Map<Long, ITitle> titleMap = getTitleMap(conn);
		return createUORelationMessage(conn, userIds, titleMap);
	}

	public void setOrganizationUserRelationDao(
			IOrganizationUserRelationDao organizationUserRelationDao) {
		this.organizationUserRelationDao = organizationUserRelationDao;
	}

	public void setTitleDao(ITitleDao titleDao) {
		this.titleDao = titleDao;
	}

}
