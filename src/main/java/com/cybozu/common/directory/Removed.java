/*
 * True, false or IGNORE; text is parsed by EnumUtil, which is given the default to return.
 */
package com.cybozu.common.directory;

import com.cybozu.common.core.util.EnumUtil;

public enum Removed {

    TRUE,
    FALSE,
    IGNORE;

    public static Removed valueOfOrElseIgnoreCase(String cond, Removed defaultValue) {
        return EnumUtil.valueOfOrElseIgnoreCase(Removed.class, cond, defaultValue);
    }

}
