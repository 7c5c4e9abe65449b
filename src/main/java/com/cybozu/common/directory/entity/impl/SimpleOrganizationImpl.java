/*
 * Organization entity adding a parent organization id, a hierarchy path string and a depth to
 * AbstractEntity's fields. The three are stored as given, and nothing in this class keeps them
 * consistent with one another or with the parent's own values.
 */
package com.cybozu.common.directory.entity.impl;

import com.cybozu.common.directory.entity.IOrganization;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 部署
 */
public class SimpleOrganizationImpl extends AbstractEntity implements IOrganization {
    private Long parentOrg;
    private String hierarchyPath;
    private Integer depth;

    @Override
    public boolean equals(Object o) {
        // Matches any IOrganization by id only, which agrees with the id-based hashCode inherited
        // from AbstractEntity. Null ids on both sides compare equal.
        if (o instanceof IOrganization) {
            IOrganization target = (IOrganization) o;
            return new EqualsBuilder().append(this.getId(), target.getId()).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public Long getParentOrg() {
        return parentOrg;
    }

    @Override
    public String getHierarchyPath() {
        return hierarchyPath;
    }

    @Override
    public Integer getDepth() {
        return depth;
    }

    @Override
    public void setParentOrg(Long parentOrg) {
        this.parentOrg = parentOrg;
    }

    @Override
    public void setHierarchyPath(String hierarchyPath) {
        this.hierarchyPath = hierarchyPath;
    }

    @Override
    public void setDepth(Integer depth) {
        this.depth = depth;
    }
}
