/*
 * Builds sync messages for organization changes (add, update, delete, display order and import)
 * and passes each one to SyncLogicUtil.enqueueMessageUnlessNull on the caller's connection. Add,
 * update, order and import reload the current organizations through organizationDao and convert
 * them with the shared syncBaseDxo. Delete sends only the given IDs and never reads the database.
 * Each create method returns null when there is nothing to send. organizationDao must be injected
 * through its setter before any path that queries.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.dao.IOrganizationDao;
import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.logic.IOrganizationQuery;
import com.cybozu.common.directory.logic.impl.OrganizationQueryImpl;
import com.cybozu.common.sync.dto.SyncImportDto;
import com.cybozu.common.sync.dto.SyncOrganizationDto;
import com.cybozu.common.sync.dxo.SyncBaseDxo;
import com.cybozu.common.sync.logic.ISyncOrganizationLogic;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncMessage.Operation;
import com.cybozu.common.sync.message.SyncMessage.Type;
import com.cybozu.common.sync.message.SyncOrganizationMessage;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SyncOrganizationLogicImpl implements ISyncOrganizationLogic {

    /**
     * One converter per instance, shared by the DTO conversion and the display-order conversion.
     */
    private final SyncBaseDxo syncBaseDxo = new SyncBaseDxo();
    private IOrganizationDao organizationDao;

    /**
     * Each call returns a fresh query, so IDs or codes set by one lookup never carry into another.
     * Removed.FALSE drops organizations already marked removed, and sorting by depth ascending
     * puts shallower organizations first in every loaded list.
     */
    private IOrganizationQuery newQuery() {
        IOrganizationQuery query = new OrganizationQueryImpl();
        query.setRemoved(Removed.FALSE);
        query.setSortOrder("depth", Order.ASC);
        return query;
    }

    private List<IOrganization> getOrganizationByIds(Connection conn, Collection<Long> ids) {
        // CollectionUtils.isEmpty is true for both null and empty input, so nothing is sent to the
        // database in either case.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        IOrganizationQuery query = newQuery();
        query.setOrganizationIds(ids);
        return organizationDao.selectByQuery(conn, query);
    }

    private List<IOrganization> getOrganizationByCodes(Connection conn, List<String> codes) {
        if (CollectionUtils.isEmpty(codes)) {
            return Collections.emptyList();
        }
        IOrganizationQuery query = newQuery();
        query.setOrganizationCodes(codes);
        return organizationDao.selectByQuery(conn, query);
    }

    @VisibleForTesting
    SyncMessage createSyncMessage(SyncOrganizationMessage syncOrganizationDto, Operation operation, Long operator) {
        SyncMessage syncMessage = new SyncMessage();
        syncMessage.setSyncOrganizationMessage(syncOrganizationDto);
        SyncLogicUtil.initMessage(syncMessage, Type.ORGANIZATION, operation, operator);
        return syncMessage;
    }

    @Override
    public void enqueueAddOrganizations(Connection conn, List<String> orgCodes, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createAddMessage(conn, orgCodes, operator));
    }

    @VisibleForTesting
    SyncMessage createAddMessage(Connection conn, List<String> orgCodes, Long operator) {
        // Codes that match no organization that is still present are silently dropped; for
        // example, codes [A, B] where only A exists produce one add entity.
        List<IOrganization> addedOrgs = getOrganizationByCodes(conn, orgCodes);
        if (CollectionUtils.isEmpty(addedOrgs)) {
            return null;
        }
        SyncOrganizationMessage syncOrganizationMessage = new SyncOrganizationMessage();
        syncOrganizationMessage.setAddEntities(convertToSyncOrganizationDto(addedOrgs));

        return createSyncMessage(syncOrganizationMessage, Operation.INSERT, operator);
    }

    @Override
    public void enqueueDeleteOrganizations(Connection conn, List<Long> orgIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createDeleteMessage(conn, orgIds, operator));
    }

    @VisibleForTesting
    SyncMessage createDeleteMessage(Connection conn, List<Long> orgIds, Long operator) {
        // The IDs go into the message as given, with no lookup, so IDs of organizations not in the
        // database are still sent.
        if (CollectionUtils.isEmpty(orgIds)) {
            return null;
        }
        SyncOrganizationMessage syncOrganizationMessage = new SyncOrganizationMessage();
        syncOrganizationMessage.setRemoveIds(orgIds);

        return createSyncMessage(syncOrganizationMessage, Operation.DELETE, operator);
    }

    @Override
    public void enqueueUpdateOrganizations(Connection conn, List<Long> orgIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createUpdateMessage(conn, orgIds, operator));
    }

    @VisibleForTesting
    SyncMessage createUpdateMessage(Connection conn, List<Long> orgIds, Long operator) {
        // IDs of removed or unknown organizations are filtered out by the query; if none remain,
        // no message is built.
        List<IOrganization> updatedOrgs = getOrganizationByIds(conn, orgIds);
        if (CollectionUtils.isEmpty(updatedOrgs)) {
            return null;
        }
        SyncOrganizationMessage syncOrganizationMessage = new SyncOrganizationMessage();
        syncOrganizationMessage.setUpdateEntities(convertToSyncOrganizationDto(updatedOrgs));

        return createSyncMessage(syncOrganizationMessage, Operation.UPDATE, operator);
    }

    private List<SyncOrganizationDto> convertToSyncOrganizationDto(List<IOrganization> orgs) {
        // Every organization is converted and added, so the list has the same size and order as
        // the input; "ExcludesNull" only means null properties are not copied.
        return syncBaseDxo.convertListExcludesNull(SyncOrganizationDto.class, orgs);
    }

    @Override
    public void enqueueUpdateOrganizationOrder(Connection conn, Collection<Long> orgIds, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createUpdateOrderMessage(conn, orgIds, operator));
    }

    @VisibleForTesting
    SyncMessage createUpdateOrderMessage(Connection conn, Collection<Long> orgIds, Long operator) {

        List<IOrganization> orgs = getOrganizationByIds(conn, orgIds);
        if (CollectionUtils.isEmpty(orgs)) {
            return null;
        }

        List<EntityOrder<IOrganization>> orgOrders = syncBaseDxo.convertToEntityOrder(orgs);

        SyncMessage syncMessage = new SyncMessage();
        SyncLogicUtil.initMessage(syncMessage, Type.ORG_ORDER, Operation.UPDATE, operator);
        syncMessage.setOrgOrders(orgOrders);
        return syncMessage;
    }

    @Override
    public void enqueueImportOrganizations(Connection conn, SyncImportDto dto, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createImportMessage(conn, dto, operator));
    }

    @VisibleForTesting
    SyncMessage createImportMessage(Connection conn, SyncImportDto dto, Long operator) {
        // A message is skipped only when both parts are empty. For example, if the updated IDs [3]
        // are all removed but dto.getRemoved() is [5], the message carries an empty update list
        // and removeIds [5].
        List<IOrganization> updatedOrgs = getOrganizationByIds(conn, dto.getUpdated());
        if (CollectionUtils.isEmpty(updatedOrgs) && CollectionUtils.isEmpty(dto.getRemoved())) {
            return null;
        }

        SyncOrganizationMessage syncOrganizationMessage = new SyncOrganizationMessage();
        // Update entities are always set, even to an empty converted list.
        syncOrganizationMessage.setUpdateEntities(convertToSyncOrganizationDto(updatedOrgs));
        // When there are no removed IDs, removeIds is left unset on the message instead of being
        // set to an empty list.
        if (CollectionUtils.isNotEmpty(dto.getRemoved())) {
            syncOrganizationMessage.setRemoveIds(dto.getRemoved());
        }
        return createSyncMessage(syncOrganizationMessage, Operation.IMPORT, operator);
    }

    public void setOrganizationDao(IOrganizationDao organizationDao) {
        this.organizationDao = organizationDao;
    }
}
