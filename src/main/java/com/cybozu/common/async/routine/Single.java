/*
 * Field element for one number that matches only that value; valueOf parses the text and
 * range-checks it.
 */
package com.cybozu.common.async.routine;

import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

class Single implements Element {

    public static Pattern PATTERN = Pattern.compile("^[0-9]+$");

    private final int value;

    private Single(int value) {
        this.value = value;
    }

    @Override
    public boolean matches(int e) {
        return value == e;
    }

    public static Single valueOf(String element, Validator v) {
        // Text too large for int becomes -1 and fails the Validator, e.g. "99999999999".
        int value = NumberUtils.toInt(element, -1);
        v.check(value, element);
        return new Single(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
