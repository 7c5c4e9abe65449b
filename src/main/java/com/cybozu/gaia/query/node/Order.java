package com.cybozu.gaia.query.node;

/**
 * ORDER BY 句の 1 つの並び替えキーを表します。
 */
public class Order {

    /** 名前 */
    private String name;

    /** 並び替え演算子 */
    private OrderOperator op;

    /**
     * コンストラクタ
     */
    public Order() {
        // No-arg form used by JSON deserialization; fields are filled by the setters.
    }

    /**
     * コンストラクタ
     *
     * @param name 名前
     * @param op 並び替え演算子、指定がない場合は null
     */
    public Order(String name, OrderOperator op) {
        this.name = name;
        this.op = op;
    }

    /**
     * 名前を取得します。
     * @return 名前
     */
    public String getName() {
        return name;
    }

    /**
     * 名前を設定します。
     * @param name 名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 並び替え演算子を取得します。
     * @return 並び替え演算子、指定がない場合は null
     */
    public OrderOperator getOp() {
        return op;
    }

    /**
     * 並び替え演算子を設定します。
     * @param op 並び替え演算子
     */
    public void setOp(OrderOperator op) {
        this.op = op;
    }

    /**
     * Query.toString joins these strings with ", ", so the text must stay one ORDER BY key in
     * query syntax. The direction keyword is whatever OrderOperator.toString gives.
     */
    @Override
    public String toString() {
        // Renders as "name desc", or only the name when no direction was written.
        return (op == null) ? name : name + " " + op;
    }
}
