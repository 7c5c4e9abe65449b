/*
 * Turns a user-group relation message into the userGroupRelation element. Each source relation
 * becomes one Relation, with the subject id as the user id and the object ids as group ids, all as
 * strings. process attaches the result to SyncData, appendInternalData writes each relation as a
 * "relation" element, and full output writes nothing.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.jaxb.UserGroupRelation;
import com.cybozu.common.sync.jaxb.UserGroupRelation.Relation;
import com.cybozu.common.sync.message.SyncGroupRelationMessage;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * ユーザー・グループ所属情報を書き込みます。<br>
 * 各ユーザのグループ所属状態をUserGroupRelation要素に書き込みます。
 */
public class UGRelationStrategy implements SyncDataStrategy {
    private static final ObjectFactory factory = new ObjectFactory();

    private static final String RELATION_ELEMENT_NAME = "relation";
    public static final String ELEMENT_NAME = "userGroupRelation";

    @Override
    public void process(SyncMessage src, SyncData dest) {
        SyncGroupRelationMessage dto = src.getUserGroupRelation();
        UserGroupRelation data = createUserGroupRelation(dto);
        if (data == null) {
            return;
        }
        dest.setUserGroupRelation(data);
    }

    private UserGroupRelation createUserGroupRelation(SyncGroupRelationMessage dto) {
        // A missing message or relation list gives null, so neither process nor appendInternalData
        // emits anything.
        if (dto == null || dto.getRelations() == null) {
            return null;
        }

        UserGroupRelation result = factory.createUserGroupRelation();
        List<Relation> relations = result.getRelation();
        relations.addAll(convert(dto.getRelations()));
        return result;
    }

    private List<Relation> convert(List<SyncGroupRelationMessage.Relation> srcList) {
        List<Relation> result = Lists.newArrayList();
        for (SyncGroupRelationMessage.Relation src : srcList) {
            result.add(convert(src));
        }
        return result;
    }

    /**
     * For example, a subject id of 5 with object ids 1 and 2 becomes userId "5" with groupIds "1"
     * and "2".
     */
    private Relation convert(SyncGroupRelationMessage.Relation src) {
        Relation result = factory.createUserGroupRelationRelation();

        String userId = src.getSubjectId().toString();
        result.setUserId(userId);

        // The transformed view is copied into a new list. The subject id and every object id must
        // not be null, since toString is called on them.
        List<String> groupIds = Lists.newArrayList(
                Collections2.transform(src.getObjectIds(), Functions.toStringFunction()));

        result.getGroupId().addAll(groupIds);
        return result;
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        SyncGroupRelationMessage dto = src.getUserGroupRelation();
        UserGroupRelation data = createUserGroupRelation(dto);
        if (data == null) {
            return;
        }

        XMLGenerator generator = XMLGenerator.getInstance();
        // Relations are written in the order of the source list.
        for (Relation relation : data.getRelation()) {
            generator.appendXML(writer, RELATION_ELEMENT_NAME, relation,
                    UserGroupRelation.Relation.class);
        }
    }
    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException {
        // 全件出力では何も書き込みません
    }
}
