/*
 * Provides the group-specific hooks for sort-order export. It reads the group orders from the
 * message, stores the built SortOrderList as groupSortOrder in SyncData, and names the element
 * "groupSortOrder".
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.sync.jaxb.SortOrderList;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;

import java.util.Collection;

/**
 * グループ順序データ要素をSyncDataに設定します。
 */
public class GroupOrderStrategy extends AbstractEntityOrderStrategy<IGroup> {
    private static final String ELEMENT_NAME = "groupSortOrder";

    @Override
    protected Collection<EntityOrder<IGroup>> getEntityOrders(SyncMessage syncMessage) {
        // Yields the group ordering that the base class turns into a SortOrderList.
        return syncMessage.getGroupOrders();
    }

    @Override
    protected void setSortOrderList(SyncData syncData, SortOrderList sortOrderList) {
        syncData.setGroupSortOrder(sortOrderList);
    }

    @Override
    protected String getElementName() {
        return ELEMENT_NAME;
    }
}
