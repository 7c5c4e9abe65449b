/*
 * Read-only facade over two DAOs: item definitions come from one and per-user item values from the
 * other. Each call fetches a connection from the directory database service and passes the
 * caller's filters straight through.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.dao.ICustomItemDao;
import com.cybozu.common.directory.dao.ICustomItemValueDao;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.logic.ICustomItemLogic;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;
import com.cybozu.common.directory.util.CustomItemType;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import org.seasar.framework.container.annotation.tiger.Binding;

public class CustomItemLogicImpl implements ICustomItemLogic {

    @Binding
    private ICustomItemDao itemDao;
    @Binding
    private ICustomItemValueDao valueDao;
    @Binding
    private IDirectoryDatabaseService directoryDatabaseService;

    private Connection getConnection() {
        return directoryDatabaseService.getConnection();
    }

    @Override
    public List<CustomItemDto> getAllItems(Published published, Editable editable) {
        // Passing null as the type filter is the only difference from getItemsByType, which passes
        // a concrete CustomItemType; the DAO decides how null is treated.
        return itemDao.selectAll(getConnection(), published, editable, null);
    }

    @Override
    public List<CustomItemDto> getItemsByType(Published published, Editable editable, CustomItemType customItemType) {
        return itemDao.selectAll(getConnection(), published, editable, customItemType);
    }

    @Override
    public List<CustomItemValueDto> getValuesByUserIds(Collection<Long> userIds) {
        // The id collection is handed to the DAO as is, so an empty or null collection gets
        // whatever handling the DAO gives it.
        return valueDao.selectByUserIds(getConnection(), userIds);
    }

    @Override
    public List<CustomItemValueDto> getValuesByUserIdsItemIds(Collection<Long> userIds, Collection<Long> itemIds) {
        // Narrows by users and items in one DAO call rather than filtering the result of
        // getValuesByUserIds here.
        return valueDao.selectByUserIdsItemIds(getConnection(), userIds, itemIds);
    }

}
