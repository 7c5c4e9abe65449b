/*
 * Holds one value in a query: an identifier, a number, a string, or a function call whose args are
 * also elements, so elements can nest. Strings stay in encoded form until decodeString passes them
 * through GaiaQuery.decodeJsonString. The isDecoded flag makes that happen once per value, and
 * setValue clears it. toString writes the element back in query syntax.
 */
package com.cybozu.gaia.query.node;

import com.cybozu.gaia.query.GaiaQuery;

import java.util.List;

import net.arnx.jsonic.JSONHint;

import org.apache.commons.lang.StringUtils;

/**
 * クエリ要素を表します。
 */
public class QueryElement {
    
    public static enum ElementType {
        ID, NUMBER, STRING, FUNCTION
    }
    
    /** 文字表現 */
    private String value;
    
    /** 引数 */
    private List<QueryElement> args;

    /** 要素種別 */
    private ElementType type;

    /**
     * 文字列がすでにデコードされたかどうかを表します。
     */
    private boolean isDecoded = false;

    /**
     * コンストラクタ
     */
    public QueryElement() {
        // デフォルト コンストラクタ
    }
    
    /**
     * コンストラクタ
     * 
     * @param value 文字表現
     * @param args  引数
     * @param type 要素種別
     */
    public QueryElement(String value, List<QueryElement> args, ElementType type) {
        this.value = value;
        this.args = args;
        this.type = type;
    }

    /**
     * @return 文字表現
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value 文字表現
     */
    public void setValue(String value) {
        this.value = value;
        this.isDecoded = false;
    }

    /**
     * @return 引数
     */
    public List<QueryElement> getArgs() {
        return args;
    }

    /**
     * @param args 引数
     */
    public void setArgs(List<QueryElement> args) {
        this.args = args;
    }

    /**
     * @return 要素種別
     */
    public ElementType getType() {
        return type;
    }

    /**
     * @param elementType 要素種別
     */
    public void setType(ElementType elementType) {
        this.type = elementType;
    }
    
    /**
     * The flag is left out of JSON output, so an element rebuilt from JSON starts with isDecoded
     * false.
     */
    @JSONHint(ignore = true)
    public boolean isDecoded() {
        return isDecoded;
    }

    /**
     * 文字列型の場合に JSON のデコード機能を利用して Java の文字列にデコードします。
     * 関数型の場合は各引数をデコードします。
     */
    public void decodeString() {
        // A null type makes this switch throw; ID and NUMBER elements are left unchanged.
        switch (type) {
            case STRING:
                if (!isDecoded) {
                    value = GaiaQuery.decodeJsonString(value);
                    isDecoded = true;
                }
                break;
            case FUNCTION:
                // FUNCTION elements need non-null args; decoding recurses into nested function
                // arguments.
                for (QueryElement element : args) {
                    element.decodeString();
                }
                break;
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case ID: return value;
            case NUMBER: return value;
            // For example, the value abc is written as "abc", with no escaping added.
            case STRING: return new StringBuilder(String.valueOf('"')).append(value).append('"').toString();
            // For example, name f with args 1 and "x" is written as f(1, "x").
            case FUNCTION: return new StringBuilder(String.valueOf(value)).append("(").append(StringUtils.join(args, ", ")).append(")").toString();
        }
        throw new AssertionError();
    }
}
