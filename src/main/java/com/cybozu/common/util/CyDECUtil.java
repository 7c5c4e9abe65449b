package com.cybozu.common.util;

/**
 * Names shared between applications and the services they are licensed as.
 */
public final class CyDECUtil {

    private CyDECUtil() {
        throw new AssertionError();
    }

    /**
     * @param appName application name of a context
     * @return the service name of that application: an application is licensed under its own name
     */
    public static String getServiceName(String appName) {
        // Identity mapping: a null name returns null.
        return appName;
    }
}
