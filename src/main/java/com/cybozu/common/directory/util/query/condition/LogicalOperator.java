package com.cybozu.common.directory.util.query.condition;

/**
 * ２項論理演算子.
 */
public enum LogicalOperator {

    /**
     * 命題論理積.
     */
    AND,

    /**
     * 命題論理和.
     */
    OR,

}
