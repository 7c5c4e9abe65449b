/*
 * Static helpers for the logic classes: a range check on paging arguments, and conversion of
 * search text into escaped LIKE patterns for substring matching.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.db.sql.SQLUtil;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class LogicUtil {

    private LogicUtil() {
        throw new AssertionError();
    }

    static void validateOffsetLimit(long offset, long limit) throws SQLException {
        if (offset < 0 || limit < 0) {
            // A negative offset or limit is reported as an SQLException with no message.
            throw new SQLException();
        }
    }

    /**
     * 部分一致に対応するよう、検索対象文字列をエスケープし、 LIKE のワイルドカードで前後をかこむ。
     */
    static String convertLike(String target) {
        return "%" + SQLUtil.escapeLike(target) + "%";
    }

    /**
     * 複数の検索対象文字列 for
     * {@link LogicUtil#convertLike(String)}
     */
    static List<String> convertLike(Collection<String> targets) {
        // Same escaping and wrapping as the single-string form, applied to each element in turn;
        // an empty input gives an empty list.
        List<String> converted = Lists.newArrayList();
        for (String target : targets) {
            target = SQLUtil.escapeLike(target);
            converted.add("%" + target + "%");
        }
        return converted;
    }

}
