/*
 * Pairs a user ID with a title ID, both Longs that stay null until set.
 */
package com.cybozu.common.sync.dto;

public class SyncUserTitleDto {

    private Long userId;

    private Long titleId;

    public Long getUserId() {
        return userId;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }
}
