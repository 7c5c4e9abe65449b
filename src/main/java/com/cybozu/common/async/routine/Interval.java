/*
 * Field element "a-b/n" that matches lower, lower+n, lower+2n and so on up to upper; valueOf
 * parses the text and checks every number against the field's Validator.
 */
package com.cybozu.common.async.routine;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

class Interval implements Element {

    public static Pattern PATTERN = Pattern.compile("^[0-9]+-[0-9]+/[0-9]+$");

    private final int lower;
    private final int upper;
    private final int step;

    private Interval(int lower, int upper, int step) {
        this.lower = lower;
        this.upper = upper;
        this.step = step;
    }

    @Override
    public boolean matches(int e) {
        // Walks the stepped sequence, e.g. 0-30/10 matches 0, 10, 20 and 30 but not 25.
        for (int i = lower; i <= upper; i += step) {
            if (i == e) return true;
        }
        return false;
    }

    public static Interval valueOf(String element, Validator v) {
        // Splitting on either '-' or '/' gives three parts for the shape PATTERN admits.
        String[] splitted = org.apache.commons.lang.StringUtils.split(element, "-/");
        Validator.check(splitted.length == 3, element);

        // A part that fails to parse becomes -1, which the field Validator then rejects.
        int lower = NumberUtils.toInt(splitted[0], -1);
        int upper = NumberUtils.toInt(splitted[1], -1);
        int step = NumberUtils.toInt(splitted[2], -1);
        Validator.check(lower < upper, element);
        Validator.check(0 < step, element);
        Validator.check(0 < upper, element);
        v.check(lower, element);
        v.check(upper, element);
        // The step must fit the field's range too, so a step of 60 in the seconds field is
        // rejected.
        v.check(step, element);

        return new Interval(lower, upper, step);
    }

    @Override
    public String toString() {
        return lower + "-" + upper + "/" + step;
    }

}
