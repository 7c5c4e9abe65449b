/*
 * Pairs an organization ID with a title ID; ISyncDao.selectUORelations returns these as values
 * keyed by user ID.
 */
package com.cybozu.common.sync.dto;

public class SyncOrgTitleDto {

    private Long orgId;

    private Long titleId;

    public Long getOrgId() {
        return orgId;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }
}
