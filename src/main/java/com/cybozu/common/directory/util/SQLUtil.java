package com.cybozu.common.directory.util;

import com.cybozu.common.db.sql.SQLParameter;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * SQL作成ユーティリティ。
 *
 */
public class SQLUtil {

    private SQLUtil() {
        throw new AssertionError();
    }

    /**
     * 末尾に "."（ピリオド）が付いていなかったら付け、付いていたらそのまま返します。 空文字、nullなら空文字を返します。
     *
     * <pre>
     * formatAlias("")          => ""
     * formatAlias(null)        => ""
     * formatAlias("u")         => "u."
     * formatAlias("u.")        => "u."
     * </pre>
     *
     * @param alias エイリアス
     * @return フォーマット済み文字列
     */
    public static String formatAlias(String alias) {
        // Trims whitespace and maps null to "", so " u " becomes "u.".
        String result = StringUtils.stripToEmpty(alias);

        if (StringUtils.isNotEmpty(result) && !StringUtils.endsWith(result, ".")) {
            result += ".";
        }
        return result;
    }

    /**
     * SQL条件部分を生成します。
     *
     * <pre>
     * buildSQLCondition(&quot;u&quot;, &quot;gender&quot;, 2) => " u.gender = 2 "
     * buildSQLCondition(null, &quot;gender&quot;, 2) => " gender = 2 "
     * </pre>
     *
     * @param alias エイリアス
     * @param columnName エイリアスを除いたカラム名
     * @param value 比較対象
     * @return SQL条件部分
     */
    public static String buildSQLCondition(String alias, String columnName, Object value) {
        // Value is concatenated directly into SQL text, not bound; strings get no quotes or
        // escaping.
        return " " + formatAlias(alias) + columnName + " = " + value + " ";
    }

    /**
     * "in"句の「?」を「,」で区切って生成します。
     *
     * <pre>
     * inClausePlaceHolder(1) => " (?) ";
     * inClausePlaceHolder(2) => " (?,?) ";
     * </pre>
     *
     * @param size 個数（1以上）
     * @return inClausePlaceHolder
     */
    public static String inClausePlaceHolder(int size) {
        // Zero or negative size throws IllegalArgumentException, since "()" is not a valid IN
        // list.
        Validate.isTrue(0 < size);

        // e.g. size 3 gives " (?,?,?) ".
        return " (" + StringUtils.repeat("?", ",", size) + ") ";
    }

    /**
     * Collectionの要素を変換します。
     *
     * @param collection value
     * @return collection
     */
    public static <T> List<SQLParameter> toSQLParameter(Collection<T> collection) {
        // Preserves the collection's iteration order so it matches the placeholder order.
        List<SQLParameter> result = Lists.newArrayList();
        for (T element : collection) {
            result.add(new SQLParameter(element));
        }
        return result;
    }
}
