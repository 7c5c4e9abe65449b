/*
 * Title entity that adds no fields to AbstractEntity and only defines equality.
 */
package com.cybozu.common.directory.entity.impl;

import com.cybozu.common.directory.entity.ITitle;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 役職
 */
public class SimpleTitleImpl extends AbstractEntity implements ITitle {
    @Override
    public boolean equals(Object o) {
        // Equal to any ITitle with the same id, including when both ids are null.
        if (o instanceof ITitle) {
            ITitle target = (ITitle) o;
            return new EqualsBuilder().append(this.getId(), target.getId()).isEquals();
        } else {
            return false;
        }
    }
}
