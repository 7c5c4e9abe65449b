/*
 * Writes "prop IS NULL", or "prop IS NOT NULL" when notNull is set. No placeholder is written, so
 * no value is bound.
 */
package com.cybozu.common.directory.util.query.condition;

import com.cybozu.common.directory.util.query.WhereCondition;

import java.util.List;

/**
 * NULL式を表す条件式.
 */
class NullExpression implements WhereCondition {

    private final String propertyName;
    private final boolean notNull;

    /**
     * コンストラクタ
     * @param propertyName プロパティ名
     */
    NullExpression(String propertyName) {
        this(propertyName, false);
    }

    /**
     * コンストラクタ
     * @param propertyName プロパティ名
     * @param notNull NOT NULLか否か
     */
    NullExpression(String propertyName, boolean notNull) {
        this.propertyName = propertyName;
        this.notNull = notNull;
    }

    @Override
    public void appendQueryFragment(StringBuilder builder) {
        // With notNull true and property "name", this writes "name IS NOT NULL".
        builder.append(this.propertyName).append(" IS ");
        if (this.notNull) {
            builder.append("NOT ");
        }
        builder.append("NULL");
    }

    /**
     * Nothing is added, so the value list stays aligned with the other conditions' placeholders.
     */
    @Override
    public void appendValues(List<Object> values) {
        // no value
    }

}
