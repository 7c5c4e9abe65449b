package com.cybozu.gaia.query.node;

/**
 * 比較演算子を表す enum です。
 */
public enum ComparisonOperator {

    /** 「=」 */
    EQ("="),

    /** 「!=」 */
    NE("!="),

    /** 「&lt;」 */
    LT("<"),

    /** 「&lt;=」 */
    LE("<="),

    /** 「&gt;」 */
    GT(">"),

    /** 「&gt;=」 */
    GE(">="),

    /** 「like」 */
    LIKE("like"),

    /** 「not like」 */
    NOT_LIKE("not like");

    /** 文字列 */
    private final String text;

    /**
     * コンストラクタ
     *
     * @param text 表記文字列
     */
    ComparisonOperator(String text) {
        // Lower-case text, unlike BinaryOperator's upper-case SQL, so the two enums do not print
        // the same operators the same way.
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the query syntax text, used by ComparisonNode.toString; JSON uses the constant
        // name instead.
        return text;
    }
}
