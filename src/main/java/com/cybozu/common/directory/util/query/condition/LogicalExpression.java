/*
 * Joins one or more conditions with AND or OR inside one pair of parentheses, so a nested
 * expression keeps its own grouping. Values are gathered from the children in the same order as
 * their fragments.
 */
package com.cybozu.common.directory.util.query.condition;

import com.cybozu.common.directory.util.query.WhereCondition;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * 論理演算子で条件を結合した条件式.
 */
class LogicalExpression implements WhereCondition {

    private final WhereCondition[] conditions;
    private final LogicalOperator op;

    LogicalExpression(LogicalOperator op, WhereCondition... conditions) {
        // An empty array is rejected. A single condition is still wrapped, as "(cond)".
        Validate.isTrue(conditions.length > 0);
        this.conditions = conditions;
        this.op = op;
    }

    @Override
    public void appendQueryFragment(StringBuilder builder) {
        builder.append("(");
        for (int i = 0; i < this.conditions.length; i += 1) {
            if (i > 0) {
                // The operator's enum name is written between children, for example "(a = ? AND b
                // IS NULL)".
                builder.append(" ").append(this.op).append(" ");
            }
            this.conditions[i].appendQueryFragment(builder);
        }
        builder.append(")");
    }

    @Override
    public void appendValues(List<Object> values) {
        for (WhereCondition condition : this.conditions) {
            condition.appendValues(values);
        }
    }

}
