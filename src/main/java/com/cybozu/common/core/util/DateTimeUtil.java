package com.cybozu.common.core.util;

import java.sql.Timestamp;

import org.joda.time.DateTime;

/**
 * Conversions between JDBC and Joda date-times.
 */
public final class DateTimeUtil {

    private DateTimeUtil() {
        throw new AssertionError();
    }

    /**
     * @return the same instant, or null for null
     */
    public static DateTime fromTimestamp(Timestamp timestamp) {
        // The DateTime takes the default time zone; only the instant is carried over.
        return (timestamp == null) ? null : new DateTime(timestamp.getTime());
    }
}
