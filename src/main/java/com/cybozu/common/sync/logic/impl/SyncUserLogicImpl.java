/*
 * Builds user synchronization messages and passes them to SyncLogicUtil to be queued on the
 * caller's connection. Each public enqueue method hands off to a package-visible create method.
 * That method loads users through the injected DAOs and converts them to SyncUserDto with their
 * service strings and sync custom item values. It then wraps the result in a SyncMessage tagged
 * with a type and an operation. The combined user-and-relation variants also ask the injected
 * relation logic for an organization relation message and attach it. Collaborators arrive only
 * through the setters, so they must all be set before any enqueue call.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dao.IAvailableUserDao;
import com.cybozu.common.directory.dao.ICustomItemValueDao;
import com.cybozu.common.directory.dao.IUserDao;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.entity.AvailableUser;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.logic.IUserQuery;
import com.cybozu.common.directory.logic.impl.UserQueryImpl;
import com.cybozu.common.sync.dto.SyncCustomItemValue;
import com.cybozu.common.sync.dto.SyncUserDto;
import com.cybozu.common.sync.dxo.SyncUserDxo;
import com.cybozu.common.sync.logic.ISyncCustomItemLogic;
import com.cybozu.common.sync.logic.ISyncUserLogic;
import com.cybozu.common.sync.logic.ISyncUserOrgRelationLogic;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncOrgRelationMessage;
import com.cybozu.common.sync.message.SyncUserMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class SyncUserLogicImpl implements ISyncUserLogic {

	/**
	 * Created here rather than injected, and used for all entity-to-DTO, id-extraction and
	 * multimap conversions.
	 */
	private final SyncUserDxo syncUserDxo = new SyncUserDxo();

	private IAvailableUserDao availableUserDao;

	private IUserDao userDao;

	private ICustomItemValueDao customItemValueDao;

	private ISyncUserOrgRelationLogic syncUserOrgRelationLogic;

	private ISyncCustomItemLogic syncCustomItemLogic;

	/**
	 * Every user lookup in this class uses these filters: validity set to IGNORE and removed set
	 * to FALSE. A removed user therefore matches no lookup and produces no add or update entry.
	 */
	private IUserQuery newQuery() {
		IUserQuery query = new UserQueryImpl();
		query.setValid(Valid.IGNORE);
		query.setRemoved(Removed.FALSE);
		return query;
	}

	/**
	 * Wraps the id in a one-element list and returns the first match, or null when nothing
	 * matched; the combined methods below treat null as nothing to send.
	 */
	private IUser getUserById(Connection conn, long id) {
		List<IUser> userList = getUserByIds(conn, Lists.newArrayList(id));

		return Iterables.getFirst(userList, null);
	}

	private List<IUser> getUserByIds(Connection conn, Collection<Long> ids) {
		// A null or empty collection returns an empty list without touching the DAO.
		if (CollectionUtils.isEmpty(ids))
			return Collections.emptyList();

		IUserQuery query = newQuery();
		query.setUserIds(ids);

		return userDao.selectByQuery(conn, query);
	}

	private List<IUser> getUserByCodes(Connection conn, List<String> codes) {
		if (CollectionUtils.isEmpty(codes))
			return Collections.emptyList();

		IUserQuery query = newQuery();
		query.setUserCodes(codes);

		return userDao.selectByQuery(conn, query);
	}

	@VisibleForTesting
	SyncMessage createSyncMessage(SyncUserMessage syncUserMessage,
			SyncMessage.Operation operation, Long operator) {
		return createSyncMessage(syncUserMessage, SyncMessage.Type.USER,
				operation, operator);
	}

	private SyncMessage createSyncMessage(SyncUserMessage syncUserMessage,
			SyncMessage.Type type, SyncMessage.Operation operation,
			Long operator) {
		SyncMessage syncMessage = SyncLogicUtil.createSyncMessage(type,
				operation, operator);
		syncMessage.setSyncUserMessage(syncUserMessage);
		return syncMessage;
	}

	@Override
	public void enqueueAddUsers(Connection conn, List<String> userCodes,
			Long operator) {
		// createAddMessage yields null when no code matched a user, and that null is what gets
		// passed on here.
		SyncLogicUtil.enqueueMessageUnlessNull(conn,
				createAddMessage(conn, userCodes, SyncMessage.Type.USER,
						operator));
	}

	@VisibleForTesting
	SyncMessage createAddMessage(Connection conn, List<String> userCodes,
			SyncMessage.Type type, Long operator) {
		List<IUser> addedUsers = getUserByCodes(conn, userCodes);
		// Codes matching no user are dropped silently; if none match, null is returned. For
		// example, codes [a, b] where only a exists give one add entity.
		if (CollectionUtils.isEmpty(addedUsers))
			return null;

		SyncUserMessage syncUserMessage = new SyncUserMessage();
		syncUserMessage.setAddEntities(convertToDto(conn, addedUsers));

		return createSyncMessage(syncUserMessage, type,
				SyncMessage.Operation.INSERT, operator);
	}

	@Override
	public void enqueueDeleteUsers(Connection conn, List<Long> userIds,
			Long operator) {
		SyncLogicUtil.enqueueMessageUnlessNull(conn,
				createDeleteMessage(conn, userIds, operator));
	}

	@VisibleForTesting
	SyncMessage createDeleteMessage(Connection conn, List<Long> userIds,
			Long operator) {
		// Unlike add and update, delete sends the given ids as-is without querying, so the ids
		// need not still match stored users.
		if (CollectionUtils.isEmpty(userIds))
			return null;

		SyncUserMessage syncUserMessage = new SyncUserMessage();
		syncUserMessage.setRemoveIds(userIds);

		return createSyncMessage(syncUserMessage,
				SyncMessage.Operation.DELETE, operator);
	}

	@Override
	public void enqueueUpdateUsers(Connection conn, List<Long> userIds,
			boolean updatePhoto, Long operator) {
		SyncLogicUtil.enqueueMessageUnlessNull(conn,
				createUpdateMessage(conn, userIds, updatePhoto, SyncMessage.Type.USER,
						operator));
	}

	@VisibleForTesting
	SyncMessage createUpdateMessage(Connection conn, List<Long> userIds,
			boolean updatePhoto, SyncMessage.Type type, Long operator) {
		List<IUser> updatedUsers = getUserByIds(conn, userIds);
		if (CollectionUtils.isEmpty(updatedUsers)) {
			return null;
		}
		// Without a photo update, photo is nulled on the loaded entities before conversion so the
		// outgoing DTOs carry no photo; nothing here writes the entities back.
		if (!updatePhoto) {
			for (IUser user : updatedUsers) {
				user.setPhoto(null);
			}
		}

		SyncUserMessage syncUserMessage = new SyncUserMessage();
		syncUserMessage.setUpdateEntities(convertToDto(conn, updatedUsers));

		return createSyncMessage(syncUserMessage, type,
				SyncMessage.Operation.UPDATE, operator);
	}

	@Override
	public void enqueueUpdateServiceUsers(Connection conn,
			List<Long> userIds, Long operator) {
		SyncLogicUtil.enqueueMessageUnlessNull(conn,
				createUpdateServiceUsersMessage(conn, userIds, operator));
	}

	@VisibleForTesting
	SyncMessage createUpdateServiceUsersMessage(Connection conn,
			List<Long> userIds, Long operator) {
		// Service-user updates reuse the update path but always include the photo and tag the
		// message SU_RELATION.
		return createUpdateMessage(conn, userIds, true, SyncMessage.Type.SU_RELATION,
				operator);
	}

	/**
	 * Services and custom item values are each fetched in one batch for all user ids, then looked
	 * up per user. The DTO list keeps the order of the users list.
	 */
	private List<SyncUserDto> convertToDto(Connection conn, List<IUser> users) {
		List<SyncUserDto> dtos = Lists.newArrayList();
		List<Long> userIds = syncUserDxo.convertToIds(users);

		HashMultimap<Long, String> userServices = getUserServices(conn, userIds);
		ListMultimap<Long, SyncCustomItemValue> userCustomItemValues = getUserCustomItemValues(
				conn, userIds);

		for (IUser user : users) {
			SyncUserDto dto = convertToDto(user, userServices,
					userCustomItemValues);
			dtos.add(dto);
		}

		return dtos;
	}

	private HashMultimap<Long, String> getUserServices(Connection conn,
			List<Long> userIds) {
		Collection<AvailableUser> availableUsers = availableUserDao
				.selectByUserIds(conn, userIds);
		return syncUserDxo.convertUserServices(availableUsers);
	}

	@VisibleForTesting
	ListMultimap<Long, SyncCustomItemValue> getUserCustomItemValues(
			Connection conn, List<Long> userIds) {
		// Only values of the items returned by getAllSyncCustomItems are fetched; values for other
		// custom items never reach the message.
		List<Long> itemIds = syncUserDxo
				.convertToItemIds(syncCustomItemLogic
						.getAllSyncCustomItems(conn));
		List<CustomItemValueDto> values = customItemValueDao
				.selectByUserIdsItemIds(conn, userIds, itemIds);
		return syncUserDxo.convertCustomItemValue(values);
	}

	private SyncUserDto convertToDto(IUser user,
			HashMultimap<Long, String> userServices,
			ListMultimap<Long, SyncCustomItemValue> userCustomItemValues) {
		// Guava multimap get returns an empty collection for a missing key, so a user with no
		// services or values gets empty collections, not null.
		Set<String> services = userServices.get(user.getId());
		List<SyncCustomItemValue> customItemValues = userCustomItemValues
				.get(user.getId());
		return syncUserDxo.convertToDto(user, customItemValues, services);
	}

	@Override
	public void enqueueAddUserAndUORelation(Connection conn, long userId,
			Long operator) {
		SyncLogicUtil.enqueueMessageUnlessNull(conn,
				createAddUserAndUOMessage(conn, userId, operator));
	}

	@VisibleForTesting
	SyncMessage createAddUserAndUOMessage(Connection conn, long userId,
			Long operator) {
		IUser user = getUserById(conn, userId);
		if (user == null)
			return null;

		// The user is found by id, then its code is fed to createAddMessage, which queries again
		// by code. The relation message is built for the same id, so user data and organization
		// relations travel together in one USER_AND_UO_RELATION message.
		List<Long> ids = Lists.newArrayList(user.getId());
		List<String> codes = Lists.newArrayList(user.getCode());
		SyncMessage syncMessage = createAddMessage(conn, codes,
				SyncMessage.Type.USER_AND_UO_RELATION, operator);

		SyncOrgRelationMessage relationMessage = syncUserOrgRelationLogic
				.createUORelationMessage(conn, ids);

		syncMessage.setUserOrgRelation(relationMessage);
		return syncMessage;
	}

	@Override
	public void enqueueUpdateUserAndUORelation(Connection conn, long userId,
			boolean updatePhoto, Long operator) {
		SyncLogicUtil.enqueueMessageUnlessNull(conn,
				createUpdateUserAndUOMessage(conn, userId, updatePhoto,
						operator));
	}

	@VisibleForTesting
	SyncMessage createUpdateUserAndUOMessage(Connection conn, long userId,
			boolean updatePhoto, Long operator) {
		IUser user = getUserById(conn, userId);
		if (user == null)
			return null;

		List<Long> ids = Lists.newArrayList(user.getId());
		// Same pattern as the add case, but the update path queries by id, and updatePhoto
		// controls whether the photo is carried.
		SyncMessage syncMessage = createUpdateMessage(conn, ids, updatePhoto,
				SyncMessage.Type.USER_AND_UO_RELATION, operator);
		SyncOrgRelationMessage relationMessage = syncUserOrgRelationLogic
				.createUORelationMessage(conn, ids);

		syncMessage.setUserOrgRelation(relationMessage);
		return syncMessage;
	}

	public void setAvailableUserDao(IAvailableUserDao availableUserDao) {
		this.availableUserDao = availableUserDao;
	}

	public void setUserDao(IUserDao userDao) {
		this.userDao = userDao;
	}

	public void setCustomItemValueDao(ICustomItemValueDao customItemValueDao) {
		this.customItemValueDao = customItemValueDao;
	}

	public void setSyncUserOrgRelationLogic(
			ISyncUserOrgRelationLogic syncUserOrgRelationLogic) {
		this.syncUserOrgRelationLogic = syncUserOrgRelationLogic;
	}

	public void setSyncCustomItemLogic(ISyncCustomItemLogic syncCustomItemLogic) {
		this.syncCustomItemLogic = syncCustomItemLogic;
	}

}
