/*
 * A wildcard field element, written "*", that matches every value of whatever field it sits in.
 */
package com.cybozu.common.async.routine;

import java.util.regex.Pattern;

class Any implements Element {

    public static Pattern PATTERN = Pattern.compile("^[*]{1}$");

    @Override
    public boolean matches(int e) {
        return true;
    }

    @Override
    public String toString() {
        return "*";
    }

}
