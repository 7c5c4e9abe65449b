package com.cybozu.common.directory.util.query;

/**
 * 条件式ノードを表すインタフェースです。
 */
public interface WhereCondition extends QueryClause {
}
