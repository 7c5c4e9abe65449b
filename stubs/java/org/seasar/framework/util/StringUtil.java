// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.util;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns true when the text has a character other than whitespace.
     */
    public static boolean isNotBlank(String text) {
        return text != null && !text.isBlank();
    }
}
