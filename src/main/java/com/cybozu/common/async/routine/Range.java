/*
 * Field element "a-b" that matches every value from lower to upper, both ends included; valueOf
 * builds it only after the bounds checks pass.
 */
package com.cybozu.common.async.routine;

import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

class Range implements Element {

    public static Pattern PATTERN = Pattern.compile("^[0-9]+-[0-9]+$");

    private final int lower;
    private final int upper;

    private Range(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public boolean matches(int e) {
        return lower <= e && e <= upper;
    }

    public static Range valueOf(String element, Validator v) {
        String[] splitted = element.split("-");

        // PATTERN admits only digits around one dash, so two parts are expected here.
        Validator.check(splitted.length == 2, element);

        // A part too large for int becomes -1, which the Validator rejects.
        int lower = NumberUtils.toInt(splitted[0], -1);
        int upper = NumberUtils.toInt(splitted[1], -1);
        // Strictly below, so a degenerate range such as 5-5 is rejected.
        Validator.check(lower < upper, element);
        Validator.check(0 < upper, element);
        v.check(lower, element);
        v.check(upper, element);

        return new Range(lower, upper);
    }

    @Override
    public String toString() {
        return lower + "-" + upper;
    }

}
