/*
 * Turns a JSON query into an SQL fragment plus its bind values in two passes over the parsed node
 * tree. First convertToSqlFormat rewrites the tree in place: it maps the key "user" to the column
 * "id" and expands organization LT/LE comparisons into IN lists of child organization ids fetched
 * from the directory service. Then convertToCondition walks the rewritten tree and builds
 * WhereCondition objects through Conditions. createGroupCondition runs both passes in that order
 * and stores the condition's text and values in a GroupCondition. Both passes dispatch on node
 * type and recurse through logical nodes.
 */
package com.cybozu.common.directory.util.query;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.GroupCondition;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.service.IDirectoryService;
import com.cybozu.common.directory.util.query.condition.Conditions;
import com.cybozu.common.directory.util.query.condition.RelationKey;
import com.cybozu.gaia.query.GaiaQuery;
import com.cybozu.gaia.query.node.ComparisonNode;
import com.cybozu.gaia.query.node.ComparisonOperator;
import com.cybozu.gaia.query.node.InNode;
import com.cybozu.gaia.query.node.InOperator;
import com.cybozu.gaia.query.node.LogicalNode;
import com.cybozu.gaia.query.node.LogicalOperator;
import com.cybozu.gaia.query.node.Queries;
import com.cybozu.gaia.query.node.Query;
import com.cybozu.gaia.query.node.QueryElement;
import com.cybozu.gaia.query.node.QueryNode;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields; the only state it changes is the parsed query tree,
 * which the first pass mutates.
 */
public class GroupConditionConverter {

    /**
     * QueryJSON から SQL 文字列 と 値のリストを作成します。
     *
     * @param queryJson QueryJSON
     * @return GroupCondition SQL文字列と値のリストを設定したもの
     */
    public static GroupCondition createGroupCondition(String queryJson) {
        GroupCondition result = new GroupCondition();

        Query query = GaiaQuery.fromJson(queryJson);
        QueryNode queryNode = query.getCondition();

        // Reassigned because the organization rewrite can replace a comparison root with a new IN
        // node. It must run before convertToCondition, which only sees the renamed keys and
        // expanded lists.
        queryNode = convertToSqlFormat(queryNode);

        WhereCondition condition = convertToCondition(queryNode);

        StringBuilder builder = new StringBuilder();
        // Query text and values are both taken from the same condition tree, so the fragment and
        // the argument list describe the same conditions.
        condition.appendQueryFragment(builder);
        result.setQuery(builder.toString());

        List<Object> values = new ArrayList<Object>();
        condition.appendValues(values);
        result.setArgs(values);

        return result;
    }

    /**
     * ComparisonNode, InNode の JSON 形式を、SQLで利用する形式に変換する。
     * ここで指定する key は、URI ではなく単なる JSON の key となる。
     *
     * @param target QueryNode 変換対象のJSONをパースした QueryNode
     * @return QueryNode SQLで利用する新しいJSON
     */
    public static QueryNode convertToSqlFormat(QueryNode target) {
        // Any node type other than logical, comparison or IN reaches the AssertionError below.
        switch (target.getType()) {
        case LOGICAL:
            LogicalNode logicalNode = (LogicalNode) target;
            return convertToSqlFormat(logicalNode);

        case COMPARISON:
            ComparisonNode comparisonNode = (ComparisonNode) target;
            return convertToSqlFormat(comparisonNode);

        case IN:
            InNode inNode = (InNode) target;
            return convertToSqlFormat(inNode);

        default:
            throw new AssertionError();
        }
    }

    /**
     * LogicalNode を SQL で利用する形式に変換します。
     *
     * @param logicalNode
     *            LogicalNode 変換サンプルの JSON をパースしたもの
     *
     * @return QueryNode
     *            変換後の JSON
     */
    private static QueryNode convertToSqlFormat(LogicalNode logicalNode) {
        // Children are rebuilt into a new list and set back on the same node, because a child
        // comparison may come back as a different InNode object.
        List<QueryNode> newChildren = Lists.newArrayList();
        for (QueryNode child : logicalNode.getChildren()) {
            newChildren.add(convertToSqlFormat(child));

        }
        logicalNode.setChildren(newChildren);

        return logicalNode;
    }

    /**
     * InNode を SQL で利用する形式に変換します。
     *
     * @param inNode
     *            InNode 変換サンプルの JSON をパースしたもの
     *
     * @return QueryNode
     */
    private static QueryNode convertToSqlFormat(InNode inNode) {
        // Only the key is renamed; the listed values pass through unchanged.
        inNode.setKey(convertToSqlKey(inNode.getKey()));

        return inNode;
    }

    /**
     * ComparisonNode を SQL で利用する形式に変換します。
     * ここでは主に組織のリレーションのみ処理します。
     *
     * @param comparisonNode 変換サンプルの JSON をパースしたもの
     *
     * @return QueryNode リレーションに対応しているものは新しい InNode を返します。
     */
    private static QueryNode convertToSqlFormat(ComparisonNode comparisonNode) {
        // Looked up from the container on every call, even when the key turns out not to be a
        // relation.
        final IDirectoryService directoryService = S2Util.getComponent(IDirectoryService.class);
        String key = comparisonNode.getKey();
        String elementValue = comparisonNode.getValue().getValue();
        ComparisonOperator op = comparisonNode.getOp();

        // Any key other than the organization relation only gets its name converted, for example
        // "user" becoming "id".
        if (RelationKey.find(key) != RelationKey.ORGANIZATION) {
            // リレーション以外の場合
            comparisonNode.setKey(convertToSqlKey(key));
            return comparisonNode;
        }
        /*
         * 以下リレーションの場合の処理
         */

        String orgId = elementValue;
        // Example: with organization 10 whose children are 11 and 12, LE yields key IN (10, 11,
        // 12) and LT yields key IN (11, 12).
        List<QueryElement> orgIds = Lists.newArrayList();
        switch (op) {
        case LE:
            // LE は組織自身も含めるため、LT の処理へそのまま続く
            orgIds.add(Queries.number(orgId));
        case LT:
            // Throws NumberFormatException if the compared value is not a whole number; children
            // come back sorted by id, ascending.
            final List<IOrganization> children = directoryService.getChildren(Long.parseLong(orgId), SortOrderKey.ID, Order.ASC);
            for (IOrganization child : children) {
                orgIds.add(Queries.number(child.getId().toString()));
            }
            // Only LT can get here with an empty list, since LE already added the organization
            // itself; the string placeholder keeps the IN list from being empty.
            if (orgIds.isEmpty()) {
                orgIds.add(Queries.string("no children"));
            }
            // The new node keeps the original key, without passing it through convertToSqlKey.
            return Queries.in(key, orgIds);
        // EQ, NE, GE and GT on the organization key stay plain comparisons on that organization
        // id.
        default:
            comparisonNode.setKey(convertToSqlKey(key));
            return comparisonNode;
        }
    }

    /**
     * JSON の key をSQLの形式に変換する.
     * "user" だけはカラム名 "id" に変換し、後は同じ
     * @param key JSONの key 文字列
     * @return カラム名形式の文字列
     */
    private static String convertToSqlKey(String key) {
        // A null key would throw NullPointerException here; every key other than "user" is
        // returned unchanged.
        if (key.equals("user")) {
            return "id";
        } else {
            return key;
        }
    }

    /**
     * QueryNode から WhereCondition を生成します。
     * 一般にQueryNode 以下の全てのノードを操作します。
     * @param queryNode QueryNode
     * @return WhereCondition WhereCondition
     */
    public static WhereCondition convertToCondition(QueryNode queryNode) {
        switch (queryNode.getType()) {
        case LOGICAL:
            return convertToCondition((LogicalNode) queryNode);

        case COMPARISON:
            return convertToCondition((ComparisonNode) queryNode);

        case IN:
            return convertToCondition((InNode) queryNode);

        default:
            throw new AssertionError();
        }
    }

    /**
     * LogicalNode から WhereCondition を生成します。
     * @param logicalNode LogicalNode
     * @return WhereCondition
     */
    private static WhereCondition convertToCondition(LogicalNode logicalNode) {
        // Children are converted first, depth first, so nested logical nodes become nested
        // conditions.
        List<WhereCondition> conditions = Lists.newArrayList();
        for (QueryNode child : logicalNode.getChildren()) {
            conditions.add(convertToCondition(child));
        }

        if (logicalNode.getOp() == LogicalOperator.AND) {
            return Conditions.conjunction(conditions);

        } else {
            // Every operator other than AND is treated as a disjunction.
            return Conditions.disjunction(conditions);
        }
    }

    /**
     * InNode から WhereCondition を生成します。
     * @param inNode InNode
     * @return WhereCondition
     */
    private static WhereCondition convertToCondition(InNode inNode) {
        // カラム名を取得
        String propertyName = inNode.getKey();

        // 検査値を動的に取得
        List<Object> values = Lists.newArrayList();
        // Values keep their listed order, which is the order they are passed to Conditions.
        for (QueryElement value : inNode.getValues()) {
            values.add(evaluateValue(propertyName, value));
        }

        if (inNode.getOp() == InOperator.IN) {
            return Conditions.in(propertyName, values.toArray());

        } else {
            // Any operator other than IN is treated as NOT IN.
            return Conditions.notIn(propertyName, values.toArray());
        }
    }

    /**
     * ComparisonNode から WhereCondition を生成します。
     * @param comparisonNode ComparisonNode
     * @return WhereCondition
     */
    private static WhereCondition convertToCondition(ComparisonNode comparisonNode) {
        // カラム名を取得
        String propertyName = comparisonNode.getKey();
        QueryElement elem = comparisonNode.getValue();
        // 値は Number か String
        Object value = evaluateValue(propertyName, elem);

        switch (comparisonNode.getOp()) {
        case LE:
            return Conditions.le(propertyName, value);
        case LT:
            return Conditions.lt(propertyName, value);
        case EQ:
            return Conditions.eq(propertyName, value);
        case NE:
            // For keys that RelationKey recognises, a plain inequality is used.
            if (RelationKey.find(propertyName) != null) {
                return Conditions.ne(propertyName, value);
            } else {
                // For other columns, IS NULL is OR-ed in because in SQL a NULL column never
                // satisfies "col <> value". Without it, rows whose column is unset would drop out
                // of a "not equal" filter.
                return Conditions.or(Conditions.isNull(propertyName), Conditions.ne(propertyName, value));
            }

        case GE:
            return Conditions.ge(propertyName, value);
        case GT:
            return Conditions.gt(propertyName, value);
        default:
            // Operators outside LE, LT, EQ, NE, GE and GT are rejected here.
            throw new AssertionError();
        }
    }

    /**
     * カラム名及び値から SQL 用の値に変換して返します。
     * string, number 以外の値は受け付けません。
     *
     * @param key カラム名または機能名
     * @param queryElement QueryElement
     * @return SQL 用の値
     */
    private static Object evaluateValue(String key, QueryElement queryElement) {
        Object value = null;

        // Only string and number elements are accepted, and their value is used as given; any
        // other element type throws AssertionError.
        switch (queryElement.getType()) {
        case STRING:
        case NUMBER:
            value = queryElement.getValue();
            break;
        default:
            throw new AssertionError();
        }
        return value;
    }
}
