package com.cybozu.common.directory.util.query.condition;

/**
 * ２項比較演算子. toString は SQL の演算子を返す.
 */
public enum BinaryOperator {

    /**
     * 等価.
     */
    EQ("="),

    /**
     * 否定等価.
     */
    NE("!="),

    /**
     * より大きい.
     */
    GT(">"),

    /**
     * 以上.
     */
    GE(">="),

    /**
     * より小さい.
     */
    LT("<"),

    /**
     * 以下.
     */
    LE("<="),

    /**
     * パターン一致.
     */
    LIKE("LIKE"),

    /**
     * パターン不一致.
     */
    NOT_LIKE("NOT LIKE"),

    /**
     * Ends the constant list. The trailing comma above lets a constant be appended without editing
     * the line before it.
     */
    ;

    private final String sql;

    private BinaryOperator(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
