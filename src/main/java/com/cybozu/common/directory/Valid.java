/*
 * Three-state filter backed by Boolean true, false and null. IGNORE's getValue returns null, so
 * unboxing it into a boolean throws.
 */
package com.cybozu.common.directory;

import com.cybozu.common.core.util.EnumUtil;

public enum Valid {
    TRUE(true), FALSE(false), IGNORE(null);

    private Boolean value;

    Valid(Boolean value) {
        this.value = value;
    }

    public final static Valid valueOfOrElseIgnoreCase(String str, Valid def) {
        return EnumUtil.valueOfOrElseIgnoreCase(Valid.class, str, def);
    }

    public Boolean getValue() {
        return value;
    }

}
