package com.cybozu.common.core;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

/**
 * Process-wide constants, read once from system properties (or the environment) at class load.
 */
public final class Constants {

    /** Character set of every text the middleware reads or writes. */
    public static final String CHARSET = "UTF-8";

    /** Root of the configuration files: the GAIA_MIDDLE_CONFIG system property or environment variable; null when unset. */
    public static final String CONFIG_ROOT_DIRECTORY = setting("GAIA_MIDDLE_CONFIG");

    /** Domain of the context that `Main <job>` runs in. */
    public static final String DOMAIN_ID = Strings.nullToEmpty(setting("common.domainId"));

    /** Application of the context that `Main <job>` runs in. */
    public static final String APPLICATION_NAME = Strings.nullToEmpty(setting("common.applicationName"));

    /** Version of this build, from the jar manifest. */
    public static final String VERSION = MoreObjects.firstNonNull(
            Constants.class.getPackage().getImplementationVersion(), "development");

    /**
     * Constants only; the throw also stops construction through reflection.
     */
    private Constants() {
        throw new AssertionError();
    }

    private static String setting(String key) {
        // The property wins over the environment variable. A property set to empty hides the
        // variable and still gives null, because emptyToNull runs after the choice.
        return Strings.emptyToNull(System.getProperty(key, System.getenv(key)));
    }
}
