package com.cybozu.common.directory.entity;

/**
 * 利用可能ユーザーのEntity
 *
 */
public class AvailableUser {
    /**
     * userId is a boxed Long, so it may be null, for example when a column is absent.
     */
    private Long userId;

    private String service;

    /** @return userIdを取得します */
    public Long getUserId() {
        return userId;
    }

    /** @return serviceを取得します */
    public String getService() {
        return service;
    }

    /** @param userId セットする userId */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** @param service セットする service */
    public void setService(String service) {
        this.service = service;
    }
}
