package com.cybozu.common.util;

import com.google.common.base.Throwables;

/**
 * Throwable helpers.
 */
public final class ThrowableUtil {

    private ThrowableUtil() {
        throw new AssertionError();
    }

    /**
     * Always throws: a RuntimeException or Error as it is, any other throwable wrapped in a
     * RuntimeException. Declared to return one so that callers can write {@code throw propagate(e)}.
     */
    public static RuntimeException propagate(Throwable t) {
        Throwables.throwIfUnchecked(t);
        // Reached only for checked throwables, because throwIfUnchecked has already rethrown
        // unchecked ones. A null t throws a NullPointerException.
        throw new RuntimeException(t);
    }
}
