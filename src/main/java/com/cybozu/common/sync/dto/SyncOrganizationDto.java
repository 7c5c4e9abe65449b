/*
 * Organization record for synchronization that extends SyncEntityDto with a parent organization ID
 * and two more organization IDs, leftOrg and rightOrg, each a Long that stays null until set.
 */
package com.cybozu.common.sync.dto;

public class SyncOrganizationDto extends SyncEntityDto {

    // 親組織
    private Long parentOrg;
    private Long leftOrg;
    private Long rightOrg;

    public Long getParentOrg() {
        return parentOrg;
    }

    public Long getLeftOrg() {
        return leftOrg;
    }

    public Long getRightOrg() {
        return rightOrg;
    }

    public void setParentOrg(Long parentOrg) {
        this.parentOrg = parentOrg;
    }

    public void setLeftOrg(Long leftOrg) {
        this.leftOrg = leftOrg;
    }

    public void setRightOrg(Long rightOrg) {
        this.rightOrg = rightOrg;
    }
}
