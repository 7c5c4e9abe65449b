/*
 * Provides the organization-specific hooks for sort-order export. It reads the organization orders
 * from the message, stores the built SortOrderList as organizationSortOrder in SyncData, and names
 * the element "organizationSortOrder".
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.sync.jaxb.SortOrderList;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;

import java.util.Collection;

/**
 * 組織順序データ要素をSyncDataに設定します。
 */
public class OrganizationOrderStrategy extends AbstractEntityOrderStrategy<IOrganization> {
    private static final String ELEMENT_NAME = "organizationSortOrder";

    @Override
    protected Collection<EntityOrder<IOrganization>> getEntityOrders(SyncMessage syncMessage) {
        // Yields the organization ordering that the base class turns into a SortOrderList.
        return syncMessage.getOrgOrders();
    }

    @Override
    protected void setSortOrderList(SyncData syncData, SortOrderList sortOrderList) {
        syncData.setOrganizationSortOrder(sortOrderList);
    }

    @Override
    protected String getElementName() {
        return ELEMENT_NAME;
    }
}
