package com.cybozu.common.core.util;

import com.cybozu.common.core.Constants;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.nio.charset.Charset;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
        throw new AssertionError();
    }

    /**
     * @return the UTF-8 bytes of the string
     */
    public static byte[] getBytes(String str) {
        // A charset is given explicitly, so the platform default never applies.
        return str.getBytes(Charset.forName(Constants.CHARSET));
    }

    /**
     * Splits by the separator and strips each part, leaving out the empty ones.
     *
     * @return the parts; empty, never null, for a null or blank string
     */
    public static List<String> splitAndStripAll(String str, char separator) {
        // Splitter rejects null, hence this check.
        if (str == null) {
            return Lists.newArrayList();
        }
        // With ',' the string " a, ,b " gives [a, b].
        return Lists.newArrayList(Splitter.on(separator).trimResults().omitEmptyStrings().split(str));
    }
}
