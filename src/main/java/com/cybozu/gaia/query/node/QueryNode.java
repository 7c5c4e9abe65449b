/*
 * Base for query condition nodes. It fixes a NodeType at construction and counts how many
 * parenthesis pairs wrap the node. toString writes nest opening parentheses, lets the subclass
 * write the body through toStringHelper, and then closes the same number.
 */
package com.cybozu.gaia.query.node;

/**
 * クエリ定義のノードを表すクラスです。
 */
public abstract class QueryNode {

    /**
     * ノード種別
     */
    public static enum NodeType {
        /**
         * These names are written to and read from the JSON "type" field that GaiaQueryJson
         * switches on.
         */
        LOGICAL, COMPARISON, IN;
    }

    /** nest条件 */
    protected int nest = 0;

    /** ノード種別 */
    protected final NodeType type;

    /**
     * コンストラクタ
     * @param type ノードタイプ
     */
    protected QueryNode(NodeType type) {
        this.type = type;
    }

    /**
     * ノードタイプを取得します。
     * @return ノードタイプ
     */
    public final NodeType getType() {
        return type;
    }

    /**
     * nest条件を取得します。
     * @return nest条件
     */
    public final int getNest() {
        return nest;
    }

    /**
     * nest条件を設定します。
     * @param nest nest
     */
    public final void setNest(int nest) {
        this.nest = nest;
    }

    /**
     * nest条件を追加します。
     */
    public final void addNest() {
        this.nest++;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, nest 2 and body X gives ((X)); nest 0 gives X.
        for (int i = 0; i < nest; i++) {
            sb.append("(");
        }
        toStringHelper(sb);
        for (int i = 0; i < nest; i++) {
            sb.append(")");
        }
        return sb.toString();
    }

    protected abstract void toStringHelper(StringBuilder sb);
}
