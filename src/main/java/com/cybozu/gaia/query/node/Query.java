package com.cybozu.gaia.query.node;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 条件、ORDER BY 句、LIMIT 句、OFFSET 句からなるクエリ定義です。
 * いずれの要素も省略された場合は null です。
 */
public class Query {

    /** WHERE条件 */
    private QueryNode condition;

    /** ORDER BY句 */
    private List<Order> orders;

    /** LIMIT句 */
    private Integer limit;

    /** OFFSET句 */
    private Long offset;

    /**
     * コンストラクタ
     */
    public Query() {
        // No-arg form used by JSON deserialization; fields are filled by the setters.
    }

    /**
     * コンストラクタ
     *
     * @param condition WHERE条件
     * @param orders ORDER BY句
     * @param limit LIMIT句
     * @param offset OFFSET句
     */
    public Query(QueryNode condition, List<Order> orders, Integer limit, Long offset) {
        this.condition = condition;
        this.orders = orders;
        this.limit = limit;
        this.offset = offset;
    }

    /**
     * WHERE条件を取得します。
     * @return WHERE条件
     */
    public QueryNode getCondition() {
        return condition;
    }

    /**
     * WHERE条件を設定します。
     * @param condition WHERE条件
     */
    public void setCondition(QueryNode condition) {
        this.condition = condition;
    }

    /**
     * ORDER BY句を取得します。
     * @return ORDER BY句
     */
    public List<Order> getOrders() {
        return orders;
    }

    /**
     * ORDER BY句を設定します。
     * @param orders ORDER BY句
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * LIMIT句を取得します。
     * @return LIMIT句
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * LIMIT句を設定します。
     * @param limit LIMIT句
     */
    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * OFFSET句を取得します。
     * @return OFFSET句
     */
    public Long getOffset() {
        return offset;
    }

    /**
     * OFFSET句を設定します。
     * @param offset OFFSET句
     */
    public void setOffset(Long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // Renders in query syntax, so the text parses back to an equal query; absent parts are
        // left out.
        StringBuilder sb = new StringBuilder();
        if (condition != null) {
            sb.append(condition);
        }
        // An empty list is left out like null, so " order by " never appears without a key.
        if (orders != null && !orders.isEmpty()) {
            // StringUtils.join calls toString on each Order, giving for example "a desc, b".
            sb.append(" order by ").append(StringUtils.join(orders, ", "));
        }
        if (limit != null) {
            sb.append(" limit ").append(limit);
        }
        if (offset != null) {
            sb.append(" offset ").append(offset);
        }
        // Every part after the condition starts with a space, and trim drops it when there is no
        // condition. For example, a limit of 10 alone gives " limit 10", which trims to "limit
        // 10". With no parts at all the result is "".
        return sb.toString().trim();
    }
}
