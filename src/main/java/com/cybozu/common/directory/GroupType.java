/*
 * Static, dynamic or both; text is parsed by EnumUtil, which is given the default to return.
 */
package com.cybozu.common.directory;

import com.cybozu.common.core.util.EnumUtil;

public enum GroupType {

    STATIC,
    DYNAMIC,
    BOTH;

    public final static GroupType valueOfOrElseIgnoreCase(String str, GroupType def) {
        return EnumUtil.valueOfOrElseIgnoreCase(GroupType.class, str, def);
    }
}
