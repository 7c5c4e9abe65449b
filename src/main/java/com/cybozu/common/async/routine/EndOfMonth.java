/*
 * Field element "e" that matches only the last day of the month; it needs the date, so the plain
 * int check throws.
 */
package com.cybozu.common.async.routine;

import java.util.regex.Pattern;

import org.joda.time.DateTime;

class EndOfMonth implements Element {

    public static Pattern PATTERN = Pattern.compile("^e$", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean matches(int e) {
        throw new UnsupportedOperationException("use matches(int e, DateTime dt)");
    }

    public boolean matches(int e, DateTime dt) {
        // withMaximumValue gives the month's last day, e.g. 29 for a leap-year February, which e
        // must then equal.
        dt = dt.dayOfMonth().withMaximumValue();
        return dt.getDayOfMonth() == e;
    }

    @Override
    public String toString() {
        return "e";
    }

}
