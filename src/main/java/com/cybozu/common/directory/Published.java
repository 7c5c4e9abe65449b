/*
 * Public, private or both; text is parsed by EnumUtil, which is given the default to return.
 */
package com.cybozu.common.directory;

import com.cybozu.common.core.util.EnumUtil;

public enum Published {

    PUBLIC,
    PRIVATE,
    BOTH;

    public final static Published valueOfOrElseIgnoreCase(String str, Published def) {
        return EnumUtil.valueOfOrElseIgnoreCase(Published.class, str, def);
    }
}
