/*
 * Builds one sync message carrying the full list of single-line-text custom items and queues it
 * through SyncLogicUtil. The list comes from customItemDao, which the container injects through
 * the Binding annotation. The same query also backs getAllSyncCustomItems for other callers.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.dao.ICustomItemDao;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.util.CustomItemType;
import com.cybozu.common.sync.logic.ISyncCustomItemLogic;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.util.List;

import org.seasar.framework.container.annotation.tiger.Binding;

public class SyncCustomItemLogicImpl implements ISyncCustomItemLogic {
    @Binding
    private ICustomItemDao customItemDao;

    @Override
    public void enqueueUpdateCustomItems(Connection conn, Long operator) {
        // createSyncMessage never returns null, so whether anything is queued depends only on the
        // checks inside SyncLogicUtil; an empty item list is still sent.
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createSyncMessage(conn, operator));
    }

    @VisibleForTesting
    SyncMessage createSyncMessage(Connection conn, Long operator) {
        // ユーザ属性カスタムアイテム設定情報をすべて取得
        SyncMessage syncMessage = new SyncMessage();
        syncMessage.setCustomItems(getAllSyncCustomItems(conn));
        SyncLogicUtil.initMessage(syncMessage, SyncMessage.Type.CUSTOM_ITEM, SyncMessage.Operation.UPDATE, operator);
        return syncMessage;
    }
    
    @Override
    public List<CustomItemDto> getAllSyncCustomItems(Connection conn) {
        return customItemDao.selectAll(conn, Published.BOTH, Editable.IGNORE, CustomItemType.SINGLE_LINE_TEXT);
    }
}
