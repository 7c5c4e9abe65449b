/*
 * Known services, each holding its lowercase name; findByValue maps text back to a constant.
 */
package com.cybozu.common.directory;

import org.apache.commons.lang.StringUtils;

/**
 * サービス名
 */
public enum ServiceName {

    KINTONE("kintone"), GAROON("garoon"), OFFICE("office"), SKYLAB("skylab"), MOSEMAIL("mosemail"), VCUBE("vcube"),
    MAILWISE("mailwise");

    private final String value;

    ServiceName(String value) {
        this.value = value;
    }

    public static ServiceName findByValue(String value) {
        for (ServiceName serviceName : ServiceName.values()) {
            // Case is ignored, so "Kintone" finds KINTONE. A null or unknown value matches
            // nothing, and the method returns null.
            if (StringUtils.equalsIgnoreCase(serviceName.getValue(), value)) {
                return serviceName;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

}
