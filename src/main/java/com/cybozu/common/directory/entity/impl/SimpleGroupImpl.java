/*
 * Group entity adding a dynamic/static type flag, a published flag and a group condition string to
 * AbstractEntity's shared fields.
 */
package com.cybozu.common.directory.entity.impl;

import com.cybozu.common.directory.entity.IGroup;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * グループ
 */
public class SimpleGroupImpl extends AbstractEntity implements IGroup {
    private boolean type;
    /**
     * Groups start out published, and type starts false, which IGroup defines as static.
     */
    private boolean isPublished = true;
    private String groupCondition;

    @Override
    public boolean equals(Object o) {
        // Any IGroup with the same id is equal, whatever its class. Two null ids also compare
        // equal, since EqualsBuilder treats two nulls as equal.
        if (o instanceof IGroup) {
            IGroup target = (IGroup) o;
            return new EqualsBuilder().append(this.getId(), target.getId()).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public boolean isType() {
        return type;
    }

    @Override
    public boolean isPublished() {
        return isPublished;
    }

    @Override
    public String getGroupCondition() {
        return groupCondition;
    }

    @Override
    public void setType(boolean type) {
        this.type = type;
    }

    @Override
    public void setPublished(boolean isPublished) {
        this.isPublished = isPublished;
    }

    @Override
    public void setGroupCondition(String groupCondition) {
        this.groupCondition = groupCondition;
    }
}
