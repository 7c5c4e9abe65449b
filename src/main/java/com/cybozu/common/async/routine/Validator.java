/*
 * Holds an inclusive value range for each pattern field and turns any failed check into
 * UnparseableException naming the offending element.
 */
package com.cybozu.common.async.routine;

class Validator {

    public static final Validator MONTH_VALIDATOR = new Validator(1, 12);

    /**
     * Allows 31 for every month; a day that a given month lacks simply never matches.
     */
    public static final Validator DAY_VALIDATOR = new Validator(1, 31);

    public static final Validator HOUR_VALIDATOR = new Validator(0, 23);

    public static final Validator MINUTE_VALIDATOR = new Validator(0, 59);

    public static final Validator SECOND_VALIDATOR = new Validator(0, 59);

    /**
     * Day of week runs 0 to 6 with Sunday as 0, matching RoutinePattern.matches.
     */
    public static final Validator DAYOFWEEK_VALIDATOR = new Validator(0, 6);

    private final int lower;

    private final int upper;

    private Validator(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Inclusive at both ends, e.g. HOUR_VALIDATOR accepts 0 and 23 but rejects 24.
     */
    public void check(int value, String element) {
        check(lower <= value && value <= upper, element);
    }

    public static void check(boolean condition, String element) {
        if (!condition) throw new UnparseableException("Invalid element : " + element);
    }

}
