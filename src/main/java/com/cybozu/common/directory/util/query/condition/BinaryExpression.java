package com.cybozu.common.directory.util.query.condition;

import com.cybozu.common.directory.util.query.WhereCondition;

import java.util.List;

/**
 * 二項条件を表す条件式.
 */
class BinaryExpression implements WhereCondition {

    /**
     * When non-null, the query uses a subquery on the relation table instead of comparing
     * propertyName directly.
     */
    private final RelationKey relationKey;
    private final String propertyName;
    /**
     * Bound as exactly one "?" parameter; appendValues always adds it even in the relation form,
     * which also emits one placeholder.
     */
    private final Object value;
    private final BinaryOperator op;

    /**
     * コンストラクタ
     * @param propertyName プロパティ名
     * @param value 値
     * @param op 二項演算子
     */
    BinaryExpression(String propertyName, Object value, BinaryOperator op) {
        this(propertyName, value, op, null);
    }

    /**
     * コンストラクタ
     * @param propertyName プロパティ名
     * @param value 値
     * @param op 二項演算子
     * @param relationKey リレーションキー
     */
    BinaryExpression(String propertyName, Object value, BinaryOperator op, RelationKey relationKey) {
        this.propertyName = propertyName;
        this.value = value;
        this.op = op;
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
     * 元のテーブルのBinaryExpressionを作成します。
     * @param builder クエリビルダ
     */
    private void appendNormalQueryFlagment(StringBuilder builder) {
        // The operator is written through its toString, so BinaryOperator must render as valid SQL
        // text for this to work.
        builder.append(propertyName).append(" ").append(op).append(" ?");
    }

    /**
     * リレーションテーブルのBinaryExpressionを作成します。
     * <pre>
     * 指定したリレーションキーで紐付いたグループ、組織、または役職を持つユーザを取得する
     *
     * EQ は IN、NE は NOT IN のサブクエリになる。
     *
     * id (NOT) IN ( SELECT userId from _dir_org_user_relation WHERE organizationId IN (?))
     *</pre>
     *
     * @param builder クエリビルダ
     */
    private void appendRelationQueryFragment(StringBuilder builder) {
        boolean notIn;
        // Only EQ and NE can map onto IN / NOT IN; any other operator with a relation key fails
        // here when the query is built, not when the condition is created.
        switch (op) {
        case EQ:
            notIn = false;
            break;
        case NE:
            notIn = true;
            break;
        default:
            throw new AssertionError("not supported");
        }
        // Count 1 keeps the subquery's placeholder count equal to the single value added by
        // appendValues.
        relationKey.appendSubQueryFlagment(builder, notIn, 1);
    }

    @Override
    public void appendValues(List<Object> values) {
        values.add(this.value);
    }

}
