package com.cybozu.common.directory.dto;

import com.cybozu.common.directory.ServiceName;

/**
 * サービスのライセンス情報のDto
 *
 */
public class LicenseDto {
    private ServiceName service;
    private int maxUser;

    /**
     * @return このサービスが利用可能かを返す
     */
    public boolean isAvailable() {
        // A maxUser of 0 is the only value that means unavailable; a negative value is a trial and
        // still counts as available.
        return maxUser != 0;
    }

    /**
     * @return 試用期間かを返す
     */
    public boolean isTrial() {
        // Negative maxUser marks a trial, so the user limit is then not a plain count. For
        // example, -5 makes both isAvailable() and isTrial() true.
        return maxUser < 0;
    }

    /**
     * @return service
     */
    public ServiceName getService() {
        return service;
    }

    /**
     * @return maxUser
     */
    public int getMaxUser() {
        return maxUser;
    }

    /**
     * @param service セットする service
     */
    public void setService(ServiceName service) {
        this.service = service;
    }

    /**
     * @param maxUser セットする maxUser
     */
    public void setMaxUser(int maxUser) {
        this.maxUser = maxUser;
    }
}
