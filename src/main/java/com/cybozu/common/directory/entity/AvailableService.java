package com.cybozu.common.directory.entity;

/**
 * 利用可能サービスのEntity
 *
 */
public class AvailableService {
    /**
     * service is a plain string here, while LicenseDto holds a ServiceName.
     */
    private String service;
    /**
     * This is the raw maxUser value with no meaning applied; LicenseDto is where 0 and negative
     * values are interpreted.
     */
    private int maxUser;

    /** @return serviceを取得します */
    public String getService() {
        return service;
    }

    /** @return maxUserを取得します */
    public int getMaxUser() {
        return maxUser;
    }

    /** @param service セットする service */
    public void setService(String service) {
        this.service = service;
    }

    /** @param maxUser セットする maxUser */
    public void setMaxUser(int maxUser) {
        this.maxUser = maxUser;
    }
}
