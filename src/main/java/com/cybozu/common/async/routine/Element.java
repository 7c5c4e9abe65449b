/*
 * Contract for one comma-separated piece of a pattern field, tested against a single integer
 * value.
 */
package com.cybozu.common.async.routine;

interface Element {

    public boolean matches(int e);

}
