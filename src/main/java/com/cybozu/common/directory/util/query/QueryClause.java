package com.cybozu.common.directory.util.query;

import java.util.List;

public interface QueryClause {

    /**
     * <pre>
     * ex)
     *     SELECT DISTINCT ga.user_id
     *     from gid_acl ga
     *     WHERE ga.gid IN (1234)
     *           AND ga.no IN (3,4)
     *           AND ga.function_id = 1;
     * </pre>
     * <pre>
     * { ga.user_id ... } を以下の場合に生成します。
     * </pre>
     * @param builder StringBuilder;
     */
    public void appendQueryFragment(StringBuilder builder);

    /**
     * <pre>
     * ex)
     *     SELECT DISTINCT ga.user_id
     *     from gid_acl ga
     *     WHERE ga.gid IN (1234)
     *           AND ga.no IN (3,4)
     *           AND ga.function_id = 1;
     * </pre>
     * <pre>
     * [1234, 3, 4, 1] を以下の場合に生成します。
     * </pre>
     * @param values 値のリスト
     */
    public void appendValues(List<Object> values);
}
