/*
 * Turns the group part of a sync message into the JAXB groupData structure. process attaches that
 * structure to a SyncData tree, and appendInternalData streams it element by element. Both paths
 * build it through createGroupData, which validates added and then updated group DTOs, copies them
 * into JAXB groups with separately converted timestamps, and turns removal ids into strings. For
 * full export, selectEntities pages static groups from the DAO, and createSyncDto wraps each page
 * in a new message as update entities plus removal ids.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.dto.SyncGroupDto;
import com.cybozu.common.sync.dxo.SyncBaseDxo;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.GroupData;
import com.cybozu.common.sync.jaxb.GroupData.Group;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncGroupMessage;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.util.SyncUtil;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.seasar.framework.beans.util.Beans;

/**
 * グループ情報からインポート用XMLのgroupData要素を作成します。
 */
public class GroupDataStrategy extends AbstractEntityDataStrategy<IGroup> {
    private static final String GROUP_ELEMENT_NAME = "group";
    private static final String REMOVE_ID_ELEMENT_NAME = "removeGroupId";
    public static final String ELEMENT_NAME = "groupData";

    /**
     * Used only by createSyncDto's path to turn DAO group entities into SyncGroupDto objects.
     */
    private final SyncBaseDxo syncBaseDxo = new SyncBaseDxo();

    @Override
    public void process(SyncMessage src, SyncData dest) {
        // When the message has no group part, createGroupData returns null and dest is left
        // without groupData.
        SyncGroupMessage message = src.getSyncGroupMessage();
        GroupData data = createGroupData(message);
        if (data != null) {
            dest.setGroupData(data);
        }
    }

    private GroupData createGroupData(SyncGroupMessage message) {
        if (message == null) {
            return null;
        }

        // Added groups come first and updated groups follow, in one mutable list. Neither list may
        // be null, because the loop iterates it without a check.
        List<Group> groups = convertToGroupDataGroup(message.getAddEntities());
        groups.addAll(convertToGroupDataGroup(message.getUpdateEntities()));

        // Removal ids arrive as Long values and are emitted as their string forms.
        List<String> strRemoveIds = SyncUtil.convertToStringList(message.getRemoveIds());

        // A message with no groups and no removal ids still yields an empty GroupData, which
        // process then sets.
        GroupData groupData = factory.createGroupData();
        groupData.getGroup().addAll(groups);
        groupData.getRemoveGroupId().addAll(strRemoveIds);
        return groupData;
    }

    private List<GroupData.Group> convertToGroupDataGroup(List<SyncGroupDto> dtos) {
        List<GroupData.Group> result = Lists.newArrayList();
        for (SyncGroupDto group : dtos) {
            result.add(convertToGroupDataGroup(group));
        }
        return result;
    }

    /**
     * One DTO that fails validation throws, so no GroupData is produced for the whole message.
     */
    private Group convertToGroupDataGroup(SyncGroupDto dto) {
        validateRequired(dto);

        GroupData.Group syncGroup = factory.createGroupDataGroup();
        // ctime and mtime are kept out of the property copy. They are set below through SyncUtil's
        // date-time conversion.
        Beans.copy(dto, syncGroup)
            .excludes("ctime", "mtime")
            .execute();
        syncGroup.setCtime(SyncUtil.convertToSyncDateTime(dto.getCtime()));
        syncGroup.setMtime(SyncUtil.convertToSyncDateTime(dto.getMtime()));
        return syncGroup;
    }

    /**
     * Id, code, name, mtime and ctime are all required. Any null throws CBRuntimeException.
     */
    private void validateRequired(SyncGroupDto dto) {
        if (dto.getId() == null
            || dto.getCode() == null
            || dto.getName() == null
            || dto.getMtime() == null
            || dto.getCtime() == null) {
            throw new CBRuntimeException("Required group data is null.");
        }
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        // Rebuilds the same GroupData as process, then writes every "group" element before any
        // "removeGroupId" element.
        GroupData groupData = createGroupData(src.getSyncGroupMessage());
        if (groupData != null) {
            List<Group> groups = groupData.getGroup();

            XMLGenerator generator = XMLGenerator.getInstance();
            for (Group group : groups) {
                generator.appendXML(writer, GROUP_ELEMENT_NAME, group, GroupData.Group.class);
            }

            List<String> removeIds = groupData.getRemoveGroupId();
            for (String removeId : removeIds) {
                generator.appendXML(writer, REMOVE_ID_ELEMENT_NAME, removeId, String.class);
            }
        }
    }

    @Override
    protected String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    protected List<IGroup> selectEntities(Removed removed, long offset, long limit) {
        // The DAO is looked up from the container on each call. Offset, limit and the removed flag
        // are passed through unchanged.
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);
        return syncDao.selectStaticGroups(removed, offset, limit);
    }

    @Override
    protected SyncMessage createSyncDto(List<IGroup> updateEntities, List<Long> removeIds) {
        SyncMessage syncMessage = new SyncMessage();
        SyncGroupMessage syncGroupMessage = new SyncGroupMessage();
        syncGroupMessage.setUpdateEntities(convertToSyncGroupDto(updateEntities));
        syncGroupMessage.setRemoveIds(removeIds);
        syncMessage.setSyncGroupMessage(syncGroupMessage);
        return syncMessage;
    }

    private List<SyncGroupDto> convertToSyncGroupDto(List<IGroup> groups) {
        return syncBaseDxo.convertListExcludesNull(SyncGroupDto.class, groups);
    }
}
