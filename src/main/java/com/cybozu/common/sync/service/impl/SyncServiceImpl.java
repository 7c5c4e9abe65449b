/*
 * Acts as the entry point of the sync subsystem, sending incoming queue messages to the sync logic
 * and passing enqueue requests to logic objects for each kind of entity. handleMessage picks the
 * route by message type: FULL_SYNC runs a full sync, and any other type is synced per message,
 * with messages stored in blobs expanded first. Each single-item enqueue method wraps its argument
 * in a one-element list and calls the matching batch method, so single and batch requests end in
 * the same logic call. Every collaborator is supplied through a setter and is used without a null
 * check, so all setters relevant to a call must run before it. The DAO is used only to read two
 * status flags.
 */
package com.cybozu.common.sync.service.impl;

import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.sync.ISyncTarget;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.dto.SyncImportDto;
import com.cybozu.common.sync.exception.SyncFatalException;
import com.cybozu.common.sync.exception.SyncRecoverableException;
import com.cybozu.common.sync.logic.ISyncCustomItemLogic;
import com.cybozu.common.sync.logic.ISyncGroupLogic;
import com.cybozu.common.sync.logic.ISyncLogic;
import com.cybozu.common.sync.logic.ISyncOrganizationLogic;
import com.cybozu.common.sync.logic.ISyncSettingsLogic;
import com.cybozu.common.sync.logic.ISyncUserGroupRelationLogic;
import com.cybozu.common.sync.logic.ISyncUserLogic;
import com.cybozu.common.sync.logic.ISyncUserOrgRelationLogic;
import com.cybozu.common.sync.logic.impl.SyncLogicUtil;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.service.ISyncService;
import com.cybozu.common.sync.util.BlobUtil;
import com.cybozu.common.sync.util.SyncJsonUtil;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.BooleanUtils;

/**
 * Holds no state of its own beyond the injected collaborators, so its behaviour depends entirely
 * on which logic objects were wired in.
 */
public class SyncServiceImpl implements ISyncService {

	/**
	 * Runs the actual sync work for queued messages and full syncs; every other field serves only
	 * the enqueue or status methods.
	 */
	private ISyncLogic syncLogic;
	private ISyncUserLogic syncUserLogic;
	private ISyncOrganizationLogic syncOrganizationLogic;
	private ISyncGroupLogic syncGroupLogic;
	private ISyncSettingsLogic syncSettingsLogic;
	private ISyncUserOrgRelationLogic syncUserOrgRelationLogic;
	private ISyncUserGroupRelationLogic syncUserGroupRelationLogic;
	private ISyncCustomItemLogic syncCustomItemLogic;

	/**
	 * Used only by getAttemptFullSync and getFatalErrorSync to read named status values.
	 */
	private ISyncDao syncDao;

	/**
	 * Only the message type decides the route; a FULL_SYNC message's contents are not read, and
	 * every non-FULL_SYNC type, including any constant added to the enum later, takes the
	 * per-message path.
	 */
	@Override
	public void handleMessage(SyncMessage message, long qid) throws SyncFatalException, SyncRecoverableException {
		SyncMessage.Type t = message.getType();
		SyncMessage.Operation o = message.getOperation();
		switch (t) {
		case FULL_SYNC:
			handleFullSync(qid);
			return;
		default:
			handleNotFullSync(message, o, qid);
			return;
		}
	}

	/**
	 * A message with blob data acts only as an envelope: each blob id is read as JSON, decoded
	 * into its own SyncMessage and synced in blob order under the same qid, and the envelope
	 * itself is never passed to doSync. An exception from any doSync ends the loop, so the
	 * remaining blobs are not synced in this call.
	 */
	private void handleNotFullSync(SyncMessage message, SyncMessage.Operation o, long qid) throws SyncFatalException, SyncRecoverableException {
		if (message.hasBlobData()) {
			for (String blobId : message.getBlobIds()) {
				String json = BlobUtil.toStringSafely(blobId);
				SyncMessage actualMessage = SyncJsonUtil.decode(json, SyncMessage.class);
				this.syncLogic.doSync(actualMessage, qid);
			}
		} else {
			this.syncLogic.doSync(message, qid);
		}
	}

	/**
	 * Runs the full sync for the queue entry identified by qid.
	 */
	private void handleFullSync(long qid) throws SyncFatalException, SyncRecoverableException {
		this.syncLogic.doFullSync(qid);
	}

	/**
	 * Unlike handleMessage, this does no type check or blob expansion, so a message that carries
	 * blob ids is passed to the logic unchanged.
	 */
	public void doSync(SyncMessage dto, long qid) throws SyncFatalException, SyncRecoverableException {
		this.syncLogic.doSync(dto, qid);
	}

	public void doFullSync(long qid) throws SyncFatalException, SyncRecoverableException {
		this.syncLogic.doFullSync(qid);
	}

	/**
	 * Same as the overload above, but limited to the given target.
	 */
	public void doFullSync(ISyncTarget target, long qid) throws SyncRecoverableException, SyncFatalException {
		this.syncLogic.doFullSync(target, qid);
	}

	/**
	 * The caller owns os; this method does not open or close it, and XML, SQL and I/O errors reach
	 * the caller unwrapped.
	 */
	public void writeFullSyncXML(ISyncTarget target, OutputStream os, long qid) throws XMLStreamException, SQLException, IOException {
		this.syncLogic.writeFullSyncXML(target, os, qid);
	}

	/**
	 * Goes through the static SyncLogicUtil instead of an injected object, so no setter can
	 * replace this path.
	 */
	@Override
	public void enqueueFullSync(Connection conn, Long operator) {
		SyncLogicUtil.enqueueFullSync(conn, operator);
	}

	/**
	 * Example: enqueueAddUser(conn, "u1", op) becomes enqueueAddUsers(conn, ["u1"], op), so adding
	 * one user and adding many produce the same kind of request.
	 */
	@Override
	public void enqueueAddUser(Connection conn, String userCode, Long operator) {
		enqueueAddUsers(conn, Lists.newArrayList(userCode), operator);
	}

	/**
	 * Has no single-user wrapper in this class; callers pass a list even for one id.
	 */
	@Override
	public void enqueueDeleteUsers(Connection conn, List<Long> userIds, Long operator) {
		syncUserLogic.enqueueDeleteUsers(conn, userIds, operator);
	}

	/**
	 * updatePhoto is passed on unchanged to the batch call, so it applies to the one wrapped id.
	 */
	@Override
	public void enqueueUpdateUser(Connection conn, long userId, boolean updatePhoto, Long operator) {
		enqueueUpdateUsers(conn, Lists.newArrayList(userId), updatePhoto, operator);
	}

	@Override
	public void enqueueUpdateServiceUsers(Connection conn, List<Long> userIds, Long operator) {
		syncUserLogic.enqueueUpdateServiceUsers(conn, userIds, operator);
	}

	@Override
	public void enqueueAddOrganization(Connection conn, String orgCode, Long operator) {
		enqueueAddOrganizations(conn, Lists.newArrayList(orgCode), operator);
	}

	/**
	 * Wraps the single id in a list and calls enqueueDeleteOrganizations.
	 */
	@Override
	public void enqueueDeleteOrganization(Connection conn, long orgId, Long operator) {
		enqueueDeleteOrganizations(conn, Lists.newArrayList(orgId), operator);
	}

	@Override
	public void enqueueUpdateOrganization(Connection conn, long orgId, Long operator) {
		enqueueUpdateOrganizations(conn, Lists.newArrayList(orgId), operator);
	}

	@Override
	public void enqueueAddGroup(Connection conn, String groupCode, Long operator) {
		enqueueAddGroups(conn, Lists.newArrayList(groupCode), operator);
	}

	@Override
	public void enqueueDeleteGroup(Connection conn, long groupId, Long operator) {
		enqueueDeleteGroups(conn, Lists.newArrayList(groupId), operator);
	}

	@Override
	public void enqueueUpdateGroup(Connection conn, long groupId, Long operator) {
		enqueueUpdateGroups(conn, Lists.newArrayList(groupId), operator);
	}

	/**
	 * Password policy and company changes both go to the settings logic rather than to an entity
	 * logic.
	 */
	@Override
	public void enqueueUpdatePasswordPolicy(Connection conn, IPasswordPolicy policy, Long operator) {
		syncSettingsLogic.enqueueUpdatePasswordPolicy(conn, policy, operator);
	}

	@Override
	public void enqueueUpdateCompany(Connection conn, Company company, Long operator) {
		syncSettingsLogic.enqueueUpdateCompany(conn, company, operator);
	}

	/**
	 * Example: userId 5 becomes the list [5] for enqueueUpdateUsersOrganizations.
	 */
	@Override
	public void enqueueUpdateUserOrganizations(Connection conn, long userId, Long operator) {
		enqueueUpdateUsersOrganizations(conn, Lists.newArrayList(userId), operator);
	}

	@Override
	public void enqueueUpdateUsersOrganizations(Connection conn, List<Long> userIds, Long operator) {
		syncUserOrgRelationLogic.enqueueUpdateUsersOrganizations(conn, userIds, operator);
	}

	@Override
	public void enqueueUpdateUserGroups(Connection conn, long userId, Long operator) {
		enqueueUpdateUsersGroups(conn, Lists.newArrayList(userId), operator);
	}

	@Override
	public void enqueueUpdateUsersGroups(Connection conn, List<Long> userIds, Long operator) {
		syncUserGroupRelationLogic.enqueueUpdateUsersGroups(conn, userIds, operator);
	}

	/**
	 * Works from the group side: the relation logic receives group ids, not user ids as in
	 * enqueueUpdateUsersGroups.
	 */
	@Override
	public void enqueueUpdateGroupUsers(Connection conn, long groupId, Long operator) {
		enqueueUpdateGroupsUsers(conn, Lists.newArrayList(groupId), operator);
	}

	@Override
	public void enqueueUpdateGroupsUsers(Connection conn, List<Long> groupIds, Long operator) {
		syncUserGroupRelationLogic.enqueueUpdateGroupsUsers(conn, groupIds, operator);
	}

	/**
	 * Order updates take any Collection rather than a List and have no single-item wrapper.
	 */
	@Override
	public void enqueueUpdateGroupOrder(Connection conn, Collection<Long> groupIds, Long operator) {
		syncGroupLogic.enqueueUpdateGroupOrder(conn, groupIds, operator);
	}

	@Override
	public void enqueueUpdateOrganizationOrder(Connection conn, Collection<Long> orgIds, Long operator) {
		syncOrganizationLogic.enqueueUpdateOrganizationOrder(conn, orgIds, operator);
	}

	/**
	 * BooleanUtils.toBoolean returns true only for "true", "on" or "yes" in any letter case; any
	 * other value, including null, gives false. SQLException is rethrown unchecked because the
	 * method declares no checked exceptions.
	 */
	@Override
	public boolean getAttemptFullSync(Connection conn) {
		try {
			String status = syncDao.getStatus(conn, "attempt_full_sync");
			return BooleanUtils.toBoolean(status);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the "fatal_error_sync" status and converts it exactly as getAttemptFullSync does.
	 */
	@Override
	public boolean getFatalErrorSync(Connection conn) {
		try {
			String status = syncDao.getStatus(conn, "fatal_error_sync");
			return BooleanUtils.toBoolean(status);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Target of enqueueAddUser; the list reaches the user logic as given, with no check for empty
	 * input or duplicates here.
	 */
	@Override
	public void enqueueAddUsers(Connection conn, List<String> userCodes, Long operator) {
		syncUserLogic.enqueueAddUsers(conn, userCodes, operator);
	}

	@Override
	public void enqueueUpdateUsers(Connection conn, List<Long> userIds, boolean updatePhoto, Long operator) {
		syncUserLogic.enqueueUpdateUsers(conn, userIds, updatePhoto, operator);
	}

	@Override
	public void enqueueAddOrganizations(Connection conn, List<String> orgCodes, Long operator) {
		syncOrganizationLogic.enqueueAddOrganizations(conn, orgCodes, operator);
	}

	@Override
	public void enqueueDeleteOrganizations(Connection conn, List<Long> orgIds, Long operator) {
		syncOrganizationLogic.enqueueDeleteOrganizations(conn, orgIds, operator);
	}

	@Override
	public void enqueueUpdateOrganizations(Connection conn, List<Long> orgIds, Long operator) {
		syncOrganizationLogic.enqueueUpdateOrganizations(conn, orgIds, operator);
	}

	@Override
	public void enqueueAddGroups(Connection conn, List<String> groupCodes, Long operator) {
		syncGroupLogic.enqueueAddGroups(conn, groupCodes, operator);
	}

	@Override
	public void enqueueDeleteGroups(Connection conn, List<Long> groupIds, Long operator) {
		syncGroupLogic.enqueueDeleteGroups(conn, groupIds, operator);
	}

	@Override
	public void enqueueUpdateGroups(Connection conn, List<Long> groupIds, Long operator) {
		syncGroupLogic.enqueueUpdateGroups(conn, groupIds, operator);
	}

	/**
	 * Takes no ids, so the custom item logic chooses what to send.
	 */
	@Override
	public void enqueueUpdateCustomItems(Connection conn, Long operator) {
		syncCustomItemLogic.enqueueUpdateCustomItems(conn, operator);
	}

	/**
	 * The user and its relation are queued in one user-logic call rather than through
	 * enqueueAddUser followed by enqueueUpdateUserOrganizations.
	 */
	@Override
	public void enqueueAddUserAndUORelation(Connection conn, long userId, Long operator) {
		syncUserLogic.enqueueAddUserAndUORelation(conn, userId, operator);
	}

	@Override
	public void enqueueUpdateUserAndUORelation(Connection conn, long userId, boolean updatePhoto, Long operator) {
		syncUserLogic.enqueueUpdateUserAndUORelation(conn, userId, updatePhoto, operator);
	}

	/**
	 * The whole import DTO goes to the organization logic as one request.
	 */
	@Override
	public void enqueueImportOrganizations(Connection conn, SyncImportDto dto, Long operator) {
		syncOrganizationLogic.enqueueImportOrganizations(conn, dto, operator);
	}

	/**
	 * The field is read on each call, so replacing the logic later affects every later message.
	 */
	public void setSyncLogic(ISyncLogic syncLogic) {
		this.syncLogic = syncLogic;
	}

	public void setSyncUserLogic(ISyncUserLogic syncUserLogic) {
		this.syncUserLogic = syncUserLogic;
	}

	public void setSyncOrganizationLogic(ISyncOrganizationLogic syncOrganizationLogic) {
		this.syncOrganizationLogic = syncOrganizationLogic;
	}

	public void setSyncGroupLogic(ISyncGroupLogic syncGroupLogic) {
		this.syncGroupLogic = syncGroupLogic;
	}

	public void setSyncSettingsLogic(ISyncSettingsLogic syncSettingsLogic) {
		this.syncSettingsLogic = syncSettingsLogic;
	}

	public void setSyncUserOrgRelationLogic(ISyncUserOrgRelationLogic syncUserOrgRelationLogic) {
		this.syncUserOrgRelationLogic = syncUserOrgRelationLogic;
	}

	public void setSyncUserGroupRelationLogic(ISyncUserGroupRelationLogic syncUserGroupRelationLogic) {
		this.syncUserGroupRelationLogic = syncUserGroupRelationLogic;
	}

	public void setSyncCustomItemLogic(ISyncCustomItemLogic syncCustomItemLogic) {
		this.syncCustomItemLogic = syncCustomItemLogic;
	}

	public void setSyncDao(ISyncDao syncDao) {
		this.syncDao = syncDao;
	}

}
