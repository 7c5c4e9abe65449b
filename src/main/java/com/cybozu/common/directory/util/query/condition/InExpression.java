/*
 * Builds an SQL IN or NOT IN condition with one "?" placeholder per value, and adds those values
 * in the same order for binding. When a relation key is set, the property name is not written; the
 * relation key writes a subquery filter instead. The placeholder count written by
 * appendQueryFragment always equals the number of values added by appendValues, so bind positions
 * line up.
 */
package com.cybozu.common.directory.util.query.condition;

import com.cybozu.common.directory.util.query.WhereCondition;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * IN式を表す条件式.
 */
class InExpression implements WhereCondition {

    private final RelationKey relationKey;
    private final String propertyName;
    private final Object[] values;
    private final boolean notIn;

    /**
     * コンストラクタ
     * @param propertyName プロパティ名
     * @param values 値
     * @param notIn 否定等価子で定義されているか
     */
    InExpression(String propertyName, Object[] values, boolean notIn) {
        this(propertyName, values, notIn, null);
    }

    /**
     * コンストラクタ
     * @param propertyName プロパティ名
     * @param values 値
     * @param notIn 否定等価子で定義されているか
     * @param relationKey リレーションキー
     */
    InExpression(String propertyName, Object[] values, boolean notIn, RelationKey relationKey) {
        this.propertyName = propertyName;
        this.values = values;
        this.notIn = notIn;
        this.relationKey = relationKey;
    }

    @Override
    public void appendQueryFragment(StringBuilder builder) {
        if (relationKey == null) {
            appendNormalQueryFlagment(builder);
        } else {
            appendRelationQueryFragment(builder);
        }
    }

    /**
     * 元のテーブルのInExpressionを作成します。
     * @param builder クエリビルダ
     */
    private void appendNormalQueryFlagment(StringBuilder builder) {
        builder.append(propertyName);
        if (this.notIn) {
            builder.append(" NOT");
        }
        builder.append(" IN (");
        // Three values give "?,?,?", so a NOT IN on "status" becomes "status NOT IN (?,?,?)". With
        // zero values the list inside the parentheses would be empty.
        builder.append(StringUtils.repeat("?", ",", this.values.length));
        builder.append(")");
    }

    /**
     * リレーションテーブルのInExpressionを作成します
     * @param builder クエリビルダ
     */
    private void appendRelationQueryFragment(StringBuilder builder) {
        // The relation key writes "id", the NOT flag and its subquery, with as many placeholders
        // as there are values.
        relationKey.appendSubQueryFlagment(builder, notIn, values.length);
    }

    @Override
    public void appendValues(List<Object> values) {
        // Adds every value in array order, which is the order of the placeholders written above.
        Collections.addAll(values, this.values);
    }

}
