/*
 * A commons-lang ToStringStyle that renders an object as an "AuditLog Record" header followed by
 * "name : value" lines, without class name or identity hash.
 */
package com.cybozu.common.log;

import org.apache.commons.lang.builder.ToStringStyle;

public class ToEmailStringStyle extends ToStringStyle {

    private static final long serialVersionUID = 1L;

    private static final String LF = System.getProperty("line.separator");

    public ToEmailStringStyle() {
        super();
        this.setUseClassName(false);
        this.setUseIdentityHashCode(false);
        this.setContentStart("AuditLog Record" + LF);
        this.setContentEnd("");
        // The header already ends in a line break and the leading separator adds another, so a
        // blank line follows it. Each field then sits on its own line indented two spaces.
        this.setFieldSeparatorAtEnd(true);
        this.setFieldSeparatorAtStart(true);
        this.setFieldSeparator(LF + "  ");
        this.setFieldNameValueSeparator(" : ");
    }
}
