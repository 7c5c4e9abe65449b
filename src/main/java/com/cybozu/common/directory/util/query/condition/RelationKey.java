/*
 * Maps the property names "organization", "title" and "group" to relation-table subqueries. Each
 * subquery writes an "id (NOT) IN" condition on the user ids linked through that table. Each
 * constant holds the subquery text up to its inner IN list, and appendSubQueryFlagment completes
 * it.
 */
package com.cybozu.common.directory.util.query.condition;

import org.apache.commons.lang.StringUtils;

/**
 * リレーションテーブルを表す列.
 */
public enum RelationKey {

    /**
     * 所属.
     */
    ORGANIZATION("( SELECT userId from _dir_org_user_relation WHERE organizationId IN ("),

    /**
     * 役職.
     */
    TITLE("( SELECT userId from _dir_org_user_relation WHERE titleId IN ("),

    /**
     * グループ.
     */
    GROUP("( SELECT userId from _dir_group_user_relation WHERE groupId IN ("),

    ;

    /**
     * The prefix leaves two parentheses open, and the "))" appended at the end closes them.
     */
    private final String subquery;

    private RelationKey(String subquery) {
        this.subquery = subquery;
    }

    /**
     * リレーションテーブル結合のサブクエリを生成します。
     * @param builder クエリビルダ
     * @param notIn 否定等価であるか否か
     * @param valueLength 値の個数
     */
    public void appendSubQueryFlagment(StringBuilder builder, boolean notIn, int valueLength) {
        builder.append("id");
        if (notIn) {
            builder.append(" NOT");
        }
        builder.append(" IN ");
        builder.append(subquery);
        // For TITLE with notIn true and valueLength 2, this writes "id NOT IN ( SELECT userId from
        // _dir_org_user_relation WHERE titleId IN (?,?))".
        builder.append(StringUtils.repeat("?", ",", valueLength));
        builder.append("))");
    }

    /**
     * プロパティ名に対応したRelationKeyを返します。
     * @param propertyName プロパティ名
     * @return プロパティ名に対応したRelationKey
     */
    public static RelationKey find(String propertyName) {
        // Matching is exact and case-sensitive, and a null name throws NullPointerException. Any
        // other name returns null, which the expression classes treat as a plain column.
        if (propertyName.equals("organization")) {
            return ORGANIZATION;
        }
        if (propertyName.equals("title")) {
            return TITLE;
        }
        if (propertyName.equals("group")) {
            return GROUP;
        }
        return null;
    }
}
