/*
 * Builds the user-to-organization relation part of the sync data in two ways: from relations
 * already carried in a SyncMessage (process and appendInternalData), and as a full dump read from
 * the database (writeFullXML). A full dump loads every non-removed user id and the whole
 * title-id-to-name map once. It then queries relations per chunk of ids and wraps each chunk back
 * into a SyncMessage through createSyncDto. That message goes through appendInternalData, so both
 * paths share the same message-to-JAXB conversion.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.dto.SyncOrgTitleDto;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.jaxb.UserOrganizationRelation;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncOrgRelationMessage;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ユーザ所属関連情報のXML生成処理.<br/>
 * <br/>
 */
public class UORelationStrategy implements SyncDataStrategy {
    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(UORelationStrategy.class);

    /** Jaxbオブジェクトファクトリ */
    private static final ObjectFactory factory = new ObjectFactory();

    /** XML要素名(xsdで定義)<br/> */
    private static final String RELATION_ELEMENT_NAME = "relation";
    /** XML要素名(xsdで定義)<br/> */
    public static final String ELEMENT_NAME = "userOrganizationRelation";

    /**
     * syncDao取得
     *
     * @return ISyncDao
     */
    private ISyncDao syncDao() {
        // The DAO is looked up from the S2Util container on every call; no field caches it, so
        // each query below does its own lookup.
        return S2Util.getComponent(ISyncDao.class);
    }

    @Override
    public void process(SyncMessage src, SyncData dest) {
        SyncOrgRelationMessage dto = src.getUserOrgRelation();
        UserOrganizationRelation data = createUserOrganizationRelation(dto);
        // A null message section or a null relations list leaves dest untouched. An empty but
        // non-null list still sets an element that has no relation entries.
        if (data == null) {
            return;
        }

        dest.setUserOrganizationRelation(createUserOrganizationRelation(dto));
    }

    /**
     * Returns null only when dto or its relations list is null; otherwise it returns a new JAXB
     * object with one converted Relation per input relation, in input order.
     */
    private UserOrganizationRelation createUserOrganizationRelation(SyncOrgRelationMessage dto) {
        if (dto == null || dto.getRelations() == null) {
            return null;
        }

        UserOrganizationRelation result = factory.createUserOrganizationRelation();
        List<UserOrganizationRelation.Relation> relations = result.getRelation();
        relations.addAll(convert(dto.getRelations()));

        return result;
    }

    private List<UserOrganizationRelation.Relation> convert(List<SyncOrgRelationMessage.Relation> srcList) {
        List<UserOrganizationRelation.Relation> result = Lists.newArrayList();
        for (SyncOrgRelationMessage.Relation src : srcList) {
            result.add(convert(src));
        }

        return result;
    }

    private UserOrganizationRelation.Relation convert(SyncOrgRelationMessage.Relation src) {
        UserOrganizationRelation.Relation result = factory.createUserOrganizationRelationRelation();
        // Calling toString on the subject id means a relation with a null subject id throws a
        // NullPointerException here.
        String userId = src.getSubjectId().toString();
        result.setUserId(userId);

        // A null title map leaves the relation with no organization titles. Each map entry
        // otherwise becomes one OrganizationTitle: the key as the organization id string and the
        // value as the title name. The order follows the map's iteration order, which for the
        // HashMap built in createMessageRelation is unspecified.
        Map<Long, String> orgTitles = src.getObjectTitles();
        List<UserOrganizationRelation.Relation.OrganizationTitle> converted = result.getOrganizationTitle();
        if (orgTitles != null) {
            for (Map.Entry<Long, String> entry : orgTitles.entrySet()) {
                UserOrganizationRelation.Relation.OrganizationTitle orgTitle = factory.createUserOrganizationRelationRelationOrganizationTitle();
                orgTitle.setOrganizationId(entry.getKey().toString());
                orgTitle.setTitleName(entry.getValue());
                converted.add(orgTitle);
            }
        }

        return result;
    }

    /**
     * Writes each relation as its own "relation" element with no surrounding element; writeFullXML
     * supplies the userOrganizationRelation wrapper for full dumps.
     */
    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        SyncOrgRelationMessage dto = src.getUserOrgRelation();
        UserOrganizationRelation data = createUserOrganizationRelation(dto);
        if (data == null) {
            return;
        }

        XMLGenerator generator = XMLGenerator.getInstance();
        for (UserOrganizationRelation.Relation relation : data.getRelation()) {
            generator.appendXML(writer, RELATION_ELEMENT_NAME, relation, UserOrganizationRelation.Relation.class);
        }
    }

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException {
        // A single userOrganizationRelation element encloses the relations of all chunks.
        writer.writeStartElement(UORelationStrategy.ELEMENT_NAME);
        appendRelation(writer);
        writer.writeEndElement();
    }

    private void appendRelation(XMLStreamWriter writer) throws SQLException {
        // Both queries exclude removed rows, and the title map is read once and shared by every
        // chunk.
        List<Long> allUserIds = syncDao().selectAllUserId(Removed.FALSE);
        Map<Long, String> titleNameMap = syncDao().selectAllTitleName(Removed.FALSE);

        // ユーザIDを100件ずつに分割して出力する
        Iterable<List<Long>> partitions = Iterables.partition(allUserIds, StrategyUtil.SELECT_MAX);

        // Each chunk holds at most StrategyUtil.SELECT_MAX ids; with a limit of 100, 250 users
        // give chunks of 100, 100 and 50, and therefore three relation queries.
        for (List<Long> partition : partitions) {
            appendRelation(partition, titleNameMap, writer);
        }
    }

    private void appendRelation(List<Long> userIds,
            Map<Long, String> titleNameMap, XMLStreamWriter writer) throws SQLException {
        // Iterables.partition never yields an empty list, so this guard only matters for other
        // callers.
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }

        log.info("[SYNC]append relation of " + UORelationStrategy.ELEMENT_NAME
                + " : " + userIds.get(0) + "-");

        // Multimap.get returns an empty collection for a user without rows, so every user in the
        // chunk still gets a relation, just with no organization titles.
        Multimap<Long, SyncOrgTitleDto> userOrgs = syncDao().selectUORelations(userIds);
        List<SyncOrgRelationMessage.Relation> relations = Lists.newArrayList();
        for (Long userId : userIds) {
            List<SyncOrgTitleDto> orgTitleList = Lists.newArrayList(userOrgs.get(userId));
            relations.add(createMessageRelation(userId, orgTitleList, titleNameMap));
        }

        SyncMessage syncDto = createSyncDto(relations);
        appendInternalData(syncDto, writer);
    }

    private SyncOrgRelationMessage.Relation createMessageRelation(Long userId,
            List<SyncOrgTitleDto> dtoList, Map<Long, String> titleNameMap) {
        Map<Long, String> orgTitleMap = Maps.newHashMap();
        for (SyncOrgTitleDto dto : dtoList) {
            // A title id missing from the map gives an empty title name rather than null. Rows
            // with the same organization id overwrite each other, so the last row for that
            // organization wins.
            String titleName = StringUtils.defaultString(titleNameMap.get(dto.getTitleId()));
            orgTitleMap.put(dto.getOrgId(), titleName);
        }

        SyncOrgRelationMessage.Relation result = new SyncOrgRelationMessage.Relation();
        result.setSubjectId(userId);
        result.setObjectTitles(orgTitleMap);

        return result;
    }

    /**
     * Wraps database-built relations in a fresh SyncMessage so that appendInternalData can handle
     * them exactly like relations that arrive in a message.
     */
    protected SyncMessage createSyncDto(List<SyncOrgRelationMessage.Relation> relations) {
        SyncOrgRelationMessage syncRelationDto = new SyncOrgRelationMessage();
        syncRelationDto.setRelations(relations);
        SyncMessage syncDto = new SyncMessage();
        syncDto.setUserOrgRelation(syncRelationDto);

        return syncDto;
    }
}
