/*
 * Builds group-to-user membership data, with each relation holding a group id and its user ids as
 * strings. process and appendInternalData convert a relation message, either attaching it to a
 * SyncData or streaming one relation element per group. writeFullXML loads all non-removed static
 * group ids and splits them into chunks of StrategyUtil.SELECT_MAX. Each chunk's memberships are
 * queried, wrapped by createSyncDto and passed through appendInternalData, all inside one
 * groupUserRelation element.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.GroupUserRelation;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncGroupRelationMessage;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GURelationStrategy implements SyncDataStrategy {

    private static final Logger log = LoggerFactory.getLogger(GURelationStrategy.class);

    private static final ObjectFactory factory = new ObjectFactory();
    private static final String RELATION_ELEMENT_NAME = "relation";
    public static final String ELEMENT_NAME = "groupUserRelation";

    /**
     * The DAO is looked up from the container on every call rather than cached.
     */
    private ISyncDao syncDao() {
        return S2Util.getComponent(ISyncDao.class);
    }

    @Override
    public void process(SyncMessage src, SyncData dest) {
        SyncGroupRelationMessage dto = src.getGroupUserRelation();
        GroupUserRelation data = createGroupUserRelation(dto);

        if (data != null) {
            dest.setGroupUserRelation(data);
        }
    }

    protected GroupUserRelation createGroupUserRelation(SyncGroupRelationMessage dto) {
        // A missing message or a null relation list gives null, so process leaves dest unchanged;
        // an empty list gives an empty GroupUserRelation.
        if (dto == null || dto.getRelations() == null) {
            return null;
        }
        GroupUserRelation result = factory.createGroupUserRelation();
        List<GroupUserRelation.Relation> relations = result.getRelation();
        relations.addAll(convert(dto.getRelations()));

        return result;
    }

    protected List<GroupUserRelation.Relation> convert(List<SyncGroupRelationMessage.Relation> srcList) {
        List<GroupUserRelation.Relation> result = Lists.newArrayList();
        for (SyncGroupRelationMessage.Relation src : srcList) {
            result.add(convert(src));
        }
        return result;
    }

    protected GroupUserRelation.Relation convert(SyncGroupRelationMessage.Relation src) {
        GroupUserRelation.Relation result = factory.createGroupUserRelationRelation();
        // Example: subject 5 with objects [7, 9] becomes groupId "5" and userId ["7", "9"],
        // keeping the object order.
        String groupId = src.getSubjectId().toString();
        result.setGroupId(groupId);
        List<String> userIds = Lists.newArrayList(
                Collections2.transform(src.getObjectIds(), Functions.toStringFunction()));
        result.getUserId().addAll(userIds);
        return result;
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        SyncGroupRelationMessage dto = src.getGroupUserRelation();
        GroupUserRelation data = createGroupUserRelation(dto);
        if (data != null) {
            XMLGenerator generator = XMLGenerator.getInstance();
            for (GroupUserRelation.Relation relation : data.getRelation()) {
                generator.appendXML(writer, RELATION_ELEMENT_NAME, relation, GroupUserRelation.Relation.class);
            }
        }
    }

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException {
        // The wrapper element is written even when no groups exist, which gives an empty
        // groupUserRelation.
        writer.writeStartElement(ELEMENT_NAME);
        appendRelation(writer);
        writer.writeEndElement();
    }

    protected void appendRelation(XMLStreamWriter writer) throws SQLException  {
        List<Long> allGroupIds = syncDao().selectAllStaticGroupId(Removed.FALSE);
        // Chunking caps how many ids go into each membership query: with SELECT_MAX of n, chunks
        // hold n ids and the last may be shorter.
        Iterable<List<Long>> partitions = Iterables.partition(allGroupIds, StrategyUtil.SELECT_MAX);
        for (List<Long> partition : partitions) {
            appendRelation(partition, writer);
        }
    }

    protected void appendRelation(List<Long> groupIds, XMLStreamWriter writer) throws SQLException {
        // An empty chunk returns before logging or querying.
        if (CollectionUtils.isEmpty(groupIds)) {
            return;
        }
        // Only the first group id of the chunk is logged, to mark progress.
        log.info("[SYNC]append relation of groupUserRelation : " + groupIds.get(0) + "-");

        Multimap<Long, Long> groupUsers = syncDao().selectGURelations(groupIds);

        List<SyncGroupRelationMessage.Relation> relations = Lists.<SyncGroupRelationMessage.Relation>newArrayList();
        // Looping over the requested ids rather than the multimap keys makes a group without
        // members still produce a relation with an empty user list.
        for (Long groupId : groupIds) {
            List<Long> userIds = Lists.newArrayList(groupUsers.get(groupId));
            relations.add(createMessageRelation(groupId, userIds));
        }
        SyncMessage syncDto = createSyncDto(relations);

        // Going through appendInternalData makes the full export write the same relation elements
        // as incremental sync.
        appendInternalData(syncDto, writer);
    }

    private SyncGroupRelationMessage.Relation createMessageRelation(Long groupId, List<Long> userIds) {
        SyncGroupRelationMessage.Relation result = new SyncGroupRelationMessage.Relation();
        result.setSubjectId(groupId);
        result.setObjectIds(userIds);
        return result;
    }

    protected SyncMessage createSyncDto(List<SyncGroupRelationMessage.Relation> relations) {
        SyncGroupRelationMessage syncRelationDto = new SyncGroupRelationMessage();
        syncRelationDto.setRelations(relations);

        SyncMessage syncDto = new SyncMessage();
        syncDto.setGroupUserRelation(syncRelationDto);
        return syncDto;
    }
}
