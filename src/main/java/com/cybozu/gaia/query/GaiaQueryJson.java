/*
 * Converts query trees to and from JSON with JSONic. preformat writes enums as their names and
 * Long values as strings. postparse reads enum names back and chooses the concrete QueryNode
 * subclass from each encoded node's "type" field. GaiaQuery.toJson and fromJson each create a new
 * instance per call.
 */
package com.cybozu.gaia.query;

import com.cybozu.gaia.query.node.ComparisonNode;
import com.cybozu.gaia.query.node.InNode;
import com.cybozu.gaia.query.node.LogicalNode;
import com.cybozu.gaia.query.node.QueryNode;

import java.lang.reflect.Type;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Gaia のクエリの型情報を保持した JSON 変換機。
 * 本クラスでは型を判別するために QueryNode のサブクラスだけオーバーライドを行っている。
 * {@link LogicalNode}, {@link ComparisonNode}, {@link InNode} についてはそれぞれ固有のデシリアライズ処理を行っている。
 * 
 */
class GaiaQueryJson extends JSON {
    public GaiaQueryJson() {
        // Caps the nesting depth this converter handles at 64, which bounds how deeply nested
        // LogicalNode children can be.
        setMaxDepth(64);
    }

    @Override
    protected Object preformat(Context context, Object object) throws Exception {
        // Enum 型の場合は名前だけ書き出す
        if (object instanceof Enum<?>) {
            return ((Enum<?>) object).name();
        }

        // Long 型を文字列化して出力する
        if (object instanceof Long) {
            // For example, a Long offset of 5 is written as the JSON string "5", not as a number.
            return object.toString();
        }
        return super.preformat(context, object);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T postparse(Context context, Object value, Class<? extends T> c, Type t) throws Exception {
        if (value == null) {
            return super.postparse(context, value, c, t);
        }

        // Enum の読み込み
        if (Enum.class.isAssignableFrom(c)) {
            // The value must be a String holding an exact constant name; any other name makes
            // Enum.valueOf throw.
            return (T) Enum.valueOf((Class<Enum>) c, (String) value);
        }

        // QueryNode の読み込み
        // 実際に deserialize が行われる前段階ではエンコードされた各クラスが type というフィールドに NodeType 文字列を保持しているので
        // その値を見てデシリアライズ先のクラスを推定する
        if (QueryNode.class == c) {
            Map<String, Object> m = (Map<String, Object>) value;
            // A missing "type" entry makes valueOf throw instead of falling through to the default
            // case.
            QueryNode.NodeType type = QueryNode.NodeType.valueOf((String) m.get("type"));
            switch (type) {
            case LOGICAL:
                return (T) super.postparse(context, value, LogicalNode.class, LogicalNode.class);
            case COMPARISON:
                return (T) super.postparse(context, value, ComparisonNode.class, ComparisonNode.class);
            case IN:
                return (T) super.postparse(context, value, InNode.class, InNode.class);
            default:
                // All three NodeType constants are handled above, so this case cannot be reached.
                throw new AssertionError();
            }
        }
        return super.postparse(context, value, c, t);
    }
}
