package com.cybozu.gaia.query.node;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * クエリ定義の各種ノードを柔軟に生成するためのファクトリ メソッドを提供するクラスです。
 */
public class Queries {
    /**
     * コンストラクタ
     */
    private Queries() {
        // デフォルト コンストラクタ
    }

    // --------------------------- クエリ

    /**
     * クエリInstanceを生成します。
     *
     * @param condition WHERE条件
     * @param orders ORDER BY句
     * @param limit LIMIT句
     * @param offset OFFSET句
     * @return クエリ定義
     */
    public static Query query(QueryNode condition, List<Order> orders, Integer limit, Long offset) {
        return new Query(condition, orders, limit, offset);
    }

    // --------------------------- nest関連

    /**
     * ネスト情報を追加します。
     * <p>
     * ノードのネスト段数を 1 つ増やします。
     * </p>
     *
     * @param node 子QueryNode
     * @return ネスト追加済みのnode
     */
    public static QueryNode nest(QueryNode node) {
        // Mutates and returns the same node; each call adds one pair of parentheses to its text
        // form.
        node.addNest();
        return node;
    }

    // --------------------------- 論理演算子関連

    /**
     * 論理演算クエリInstance(複数個)を生成します。
     *
     * @param op 演算子
     * @param n 子ノード(複数個)
     * @return 論理演算クエリ定義
     */
    public static LogicalNode logical(LogicalOperator op, QueryNode... n) {
        // The varargs are copied into a new mutable list, so later changes to the array do not
        // affect the node.
        return new LogicalNode(op, Lists.newArrayList(n));
    }

    /**
     * 論理演算クエリ定義Instanceを生成します。
     *
     * @param op 演算子
     * @param children 子ノードのリスト
     * @return 論理演算クエリ定義
     */
    public static LogicalNode logical(LogicalOperator op, List<QueryNode> children) {
        // The list is stored as given, not copied; changes by the caller show up in the node.
        return new LogicalNode(op, children);
    }

    /**
     * NOT関連のクエリInstanceを生成します。
     *
     * @param child 子ノード
     * @return NOT論理演算クエリ定義
     */
    public static LogicalNode not(QueryNode child) {
        return logical(LogicalOperator.NOT, child);
    }

    /**
     * AND関連のクエリInstanceを生成します。
     *
     * @param left 左の子ノード
     * @param right 右の子ノード
     * @return AND論理演算クエリ定義
     */
    public static LogicalNode and(QueryNode left, QueryNode right) {
        return logical(LogicalOperator.AND, left, right);
    }

    /**
     * OR関連のクエリInstanceを生成します。
     *
     * @param left 左の子ノード
     * @param right 右の子ノード
     * @return OR論理演算クエリ定義
     */
    public static LogicalNode or(QueryNode left, QueryNode right) {
        return logical(LogicalOperator.OR, left, right);
    }

    // --------------------------- 比較演算子関連

    /**
     * 比較演算クエリInstanceを生成します。
     *
     * @param op 演算子
     * @param key フィールド名
     * @param value バリュー
     * @return 比較条件クエリ定義
     */
    public static ComparisonNode comparison(ComparisonOperator op, String key, QueryElement value) {
        return new ComparisonNode(op, key, value);
    }

    /**
     * = のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode eq(String key, QueryElement value) {
        return comparison(ComparisonOperator.EQ, key, value);
    }

    /**
     * != のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode ne(String key, QueryElement value) {
        return comparison(ComparisonOperator.NE, key, value);
    }

    /**
     * &gt;= のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode ge(String key, QueryElement value) {
        return comparison(ComparisonOperator.GE, key, value);
    }

    /**
     * &gt; のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode gt(String key, QueryElement value) {
        return comparison(ComparisonOperator.GT, key, value);
    }

    /**
     * &lt;= のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode le(String key, QueryElement value) {
        return comparison(ComparisonOperator.LE, key, value);
    }

    /**
     * &lt; のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode lt(String key, QueryElement value) {
        return comparison(ComparisonOperator.LT, key, value);
    }

    /**
     * like のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode like(String key, QueryElement value) {
        return comparison(ComparisonOperator.LIKE, key, value);
    }

    /**
     * not like のクエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param value バリュー
     * @return 比較クエリ定義
     */
    public static ComparisonNode notLike(String key, QueryElement value) {
        return comparison(ComparisonOperator.NOT_LIKE, key, value);
    }

    // --------------------------- IN関連

    /**
     * IN句クエリInstanceを生成します。
     *
     * @param op 演算子
     * @param key フィールド名
     * @param values 値のリスト
     * @return IN句クエリ定義
     */
    public static InNode in(InOperator op, String key, List<QueryElement> values) {
        return new InNode(op, key, values);
    }

    /**
     * IN句クエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param values 値のリスト
     * @return IN句クエリ定義
     */
    public static InNode in(String key, List<QueryElement> values) {
        return in(InOperator.IN, key, values);
    }

    /**
     * NOT IN句クエリInstanceを生成します。
     *
     * @param key フィールド名
     * @param values 値のリスト
     * @return IN句クエリ定義
     */
    public static InNode notIn(String key, List<QueryElement> values) {
        return in(InOperator.NOT_IN, key, values);
    }

    // --------------------------- 要素関連

    /**
     * 要素定義インスタンスを生成する。
     * @param elementType 要素種別
     * @param value 値
     * @return 要素定義Instance
     */
    public static QueryElement elem(QueryElement.ElementType elementType, String value) {
        // Plain elements never have arguments, so args is null; only FUNCTION elements carry a
        // list.
        return new QueryElement(value, null, elementType);
    }

    /**
     * ID定義インスタンスをを生成する。
     * @param value 値
     * @return ID定義Instance
     */
    public static QueryElement id(String value) {
        return elem(QueryElement.ElementType.ID, value);
    }
    /**
     * 数値定義インスタンスを生成する。
     * @param value 値
     * @return 数値定義Instance
     */
    public static QueryElement number(String value) {
        return elem(QueryElement.ElementType.NUMBER, value);
    }

    /**
     * 文字列定義インスタンスを生成する。
     * 文字列はダブルクォーテーションで囲む。
     * @param value 値
     * @return 文字定義Instance
     */
    public static QueryElement string(String value) {
        // The value is stored as given; quotes are added only by toString, and decoding happens in
        // decodeString.
        return elem(QueryElement.ElementType.STRING, value);
    }

    /**
     * 関数定義インスタンスを生成する。
     * @param name 関数名
     * @param args 引数
     * @return 関数定義Instance
     */
    public static QueryElement function(String name,  List<QueryElement> args) {
        return new QueryElement(name, args, QueryElement.ElementType.FUNCTION);
    }

    // --------------------------- ORDER BY関連

    /**
     * オーダー句クエリ定義Instanceを生成する。
     * @param name 名前
     * @param orderOperator 並び替え演算子
     * @return オーダー句クエリ定義
     */
    public static Order order(String name, OrderOperator orderOperator) {
        return new Order(name, orderOperator);
    }

    /**
     * ノードを折りたたみます。
     * @param node ノード
     * @return 返却ノード
     */
    public static QueryNode fold(QueryNode node) {
        if (node instanceof LogicalNode) {
            return foldHelper((LogicalNode) node);
        }
        return node;
    }

    /**
     * ノードを折りたたみます。
     * @param node ノード
     * @return 返却ノード
     */
    private static LogicalNode foldHelper(LogicalNode node) {
        // Builds a new list so the input node's child list is left unchanged.
        List<QueryNode> children = Lists.newArrayList();
        for (QueryNode child : node.getChildren()) {
            if (child instanceof LogicalNode) {
                LogicalNode fold = foldHelper((LogicalNode) child);
                // A child with the same operator other than NOT is flattened into this node, e.g.
                // and(a, and(b, c)) becomes and(a, b, c); otherwise the child is kept.
                if (node.getOp() == fold.getOp() && node.getOp() != LogicalOperator.NOT) {
                    // The flattened child's own nest count is dropped, since only its children are
                    // kept.
                    children.addAll(fold.getChildren());
                    continue;
                }
            }
            // The original child is added, not its folded form, so a child with a different
            // operator keeps its own nested same-operator groups.
            children.add(child);
        }
        // A new node is returned with nest 0, so the input node's nest count is not carried over.
        return logical(node.getOp(), children);
    }
}
