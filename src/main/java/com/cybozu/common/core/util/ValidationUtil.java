package com.cybozu.common.core.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;

/**
 * Argument checks; each throws IllegalArgumentException on a bad value.
 */
public final class ValidationUtil {

    /**
     * Labels of 1 to 63 letters, digits or inner hyphens, joined by dots, with an optional
     * trailing dot. Dotted IPv4 matches too.
     */
    private static final Pattern HOSTNAME = Pattern.compile(
            "(?i)([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?)(\\.[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?)*\\.?");
    /**
     * Loose: any hex digits, colons and dots with at least one colon, so ::1 passes.
     */
    private static final Pattern IPV6 = Pattern.compile("(?i)[0-9a-f:.]*:[0-9a-f:.]*");

    private ValidationUtil() {
        throw new AssertionError();
    }

    /**
     * A host name, an IPv4 address (which is a host name too) or an IPv6 address.
     */
    public static void hostname(String hostname) {
        Validate.notNull(hostname, "hostname");
        // The 255 limit applies to both host names and IPv6 forms.
        Validate.isTrue(hostname.length() <= 255 && (HOSTNAME.matcher(hostname).matches() || IPV6.matcher(hostname).matches()),
                "invalid hostname - " + hostname);
    }

    public static void port(Integer port) {
        Validate.notNull(port, "port");
        // 0 is refused; 1 to 65535 pass.
        Validate.isTrue(0 < port && port <= 65535, "invalid port - " + port);
    }
}
