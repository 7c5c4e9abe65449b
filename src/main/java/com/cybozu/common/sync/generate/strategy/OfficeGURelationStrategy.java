/*
 * Restricts group-user relation output to the administrators group. For a message, it keeps only
 * the relation whose subject is the administrators group id and converts it with the inherited
 * convert. For full output, it hands a one-element id list to the inherited appendRelation.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.sync.jaxb.GroupUserRelation;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.message.SyncGroupRelationMessage;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

/**
 * 最高管理者のみのグループ所属情報をインポート用XMLに書き込みます。
 */
public class OfficeGURelationStrategy extends GURelationStrategy {

    private static final ObjectFactory factory = new ObjectFactory();

    @Override
    protected GroupUserRelation createGroupUserRelation(SyncGroupRelationMessage dto) {
        if (dto == null || dto.getRelations() == null) {
            return null;
        }

        SyncGroupRelationMessage.Relation adminstratorsRelation = null;
        for (SyncGroupRelationMessage.Relation rel : dto.getRelations()) {
            // The loop does not stop at a match, so if several relations match, the last one is
            // used. getSubjectId must not be null here.
            if (rel.getSubjectId().longValue() == CommonConst.ADMINISTRATORS_GROUP_ID) {
                adminstratorsRelation = rel;
            }
        }

        // Without an administrators relation nothing is emitted, not even an empty element.
        if (adminstratorsRelation == null) {
            return null;
        }

        GroupUserRelation result = factory.createGroupUserRelation();
        result.getRelation().add(convert(adminstratorsRelation));
        return result;
    }

    @Override
    protected void appendRelation(XMLStreamWriter writer) throws SQLException {
        // Only the administrators group id is queried, so full output holds that group's
        // membership alone.
        List<Long> groupIds = Lists.newArrayList(Long.valueOf(CommonConst.ADMINISTRATORS_GROUP_ID));
        appendRelation(groupIds, writer);
    }
}
