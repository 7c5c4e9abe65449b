package com.cybozu.common.core;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;

/**
 * Logging options. The log4j configuration named by common.log.config replaces the one on the
 * classpath; without it, log4j reads the classpath's log4j.properties by itself.
 */
public class LogOption {

    private static final String KEY_CONFIG = "common.log.config";

    private String config;

    /**
     * Call before init; init alone finds config null and does nothing.
     */
    public void load(Properties props) {
        config = props.getProperty(KEY_CONFIG);
    }

    public void init() {
        // A blank or missing setting leaves log4j's own classpath configuration in place.
        if (StringUtils.isNotBlank(config)) {
            PropertyConfigurator.configure(config);
        }
    }
}
