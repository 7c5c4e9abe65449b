/*
 * Parses and evaluates a six-field, cron-like schedule: second, minute, hour, day of month, month
 * and day of week, separated by whitespace. fromString splits the text into fields, and parseField
 * turns each comma-separated piece into an Element checked against that field's Validator range.
 * matches(DateTime) succeeds only when every field has at least one matching element. toString
 * rebuilds text from the elements, and Builder assembles such a string from per-field values, each
 * defaulting to "*".
 */
package com.cybozu.common.async.routine;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.DateTime;

public class RoutinePattern {

    /**
     * Each list keeps its field's elements in input order; a field matches when any one of them
     * does.
     */
    private final List<Element> secondOfMinute;
    private final List<Element> minuteOfHour;
    private final List<Element> hourOfDay;
    private final List<Element> dayOfMonth;
    private final List<Element> monthOfYear;
    private final List<Element> dayOfWeek;

    private RoutinePattern(List<Element> secondOfMinute, List<Element> minuteOfHour, List<Element> hourOfDay,
            List<Element> dayOfMonth, List<Element> monthOfYear, List<Element> dayOfWeek) {
        this.secondOfMinute = secondOfMinute;
        this.minuteOfHour = minuteOfHour;
        this.hourOfDay = hourOfDay;
        this.dayOfMonth = dayOfMonth;
        this.monthOfYear = monthOfYear;
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Throws UnparseableException for null or blank input and for any count of fields other than
     * six.
     */
    public static RoutinePattern fromString(String string) {
        // Splits on runs of whitespace, so "0  0 * * * *" with doubled spaces still gives six
        // fields.
        String[] fields = StringUtils.split(string);
        if (fields == null || fields.length != 6) {
            throw new UnparseableException("Invalid pattern : " + string);
        }
        List<Element> secondOfMinute = parseField(fields[0], Validator.SECOND_VALIDATOR);
        List<Element> minuteOfHour = parseField(fields[1], Validator.MINUTE_VALIDATOR);
        List<Element> hourOfDay = parseField(fields[2], Validator.HOUR_VALIDATOR);
        List<Element> dayOfMonth = parseField(fields[3], Validator.DAY_VALIDATOR);
        List<Element> monthOfYear = parseField(fields[4], Validator.MONTH_VALIDATOR);
        List<Element> dayOfWeek = parseField(fields[5], Validator.DAYOFWEEK_VALIDATOR);

        return new RoutinePattern(secondOfMinute, minuteOfHour, hourOfDay, dayOfMonth, monthOfYear, dayOfWeek);
    }

    /**
     * Checks the fields in order and stops at the first that fails; e.g. "0 30 9 * * 1" matches
     * only Mondays at 09:30:00.
     */
    public boolean matches(DateTime datetime) {
        if (!matches(secondOfMinute, datetime.getSecondOfMinute())) return false;
        if (!matches(minuteOfHour, datetime.getMinuteOfHour())) return false;
        if (!matches(hourOfDay, datetime.getHourOfDay())) return false;
        // Day of month needs the whole date, because an "e" element compares against that month's
        // last day.
        if (!matchesDayOfMonth(dayOfMonth, datetime)) return false;
        if (!matches(monthOfYear, datetime.getMonthOfYear())) return false;
        // Joda numbers Monday 1 through Sunday 7; % 7 maps Sunday to 0, fitting the 0..6 range and
        // the DayOfWeek enum.
        if (!matches(dayOfWeek, datetime.getDayOfWeek() % 7)) return false;
        return true;
    }

    /**
     * An empty list never matches; a field such as "," splits into no pieces and yields exactly
     * that.
     */
    private boolean matches(List<Element> elements, int value) {
        for (Element e : elements) {
            if (e.matches(value)) return true;
        }
        return false;
    }

    private boolean matchesDayOfMonth(List<Element> elements, DateTime datetime) {
        for (Element e : elements) {
            if (e instanceof EndOfMonth) {
                // Passes the current day together with the date; e.g. on 30 April the last day is
                // 30, which equals 30, so it matches.
                if (((EndOfMonth) e).matches(datetime.getDayOfMonth(), datetime)) return true;
            } else {
                if (e.matches(datetime.getDayOfMonth())) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Fields are joined with single spaces and elements with commas, giving text that
        // fromString can parse again, e.g. "0 0-30/10 * * * *".
        List<String> strs = Lists.newArrayList();
        strs.add(toString(secondOfMinute));
        strs.add(toString(minuteOfHour));
        strs.add(toString(hourOfDay));
        strs.add(toString(dayOfMonth));
        strs.add(toString(monthOfYear));
        strs.add(toString(dayOfWeek));
        return org.apache.commons.lang.StringUtils.join(strs, ' ');
    }

    private String toString(List<Element> elements) {
        List<String> strs = Lists.newArrayList();
        for (Element e : elements) {
            strs.add(String.valueOf(e));
        }
        return org.apache.commons.lang.StringUtils.join(strs, ',');
    }

    /**
     * Each piece must fully match one of the anchored element patterns; any other piece, such as
     * "1-", aborts the whole parse with UnparseableException.
     */
    private static List<Element> parseField(String field, Validator v) {
        // Empty pieces are dropped by the split, so "1,,2" yields two elements.
        String[] splitted = StringUtils.split(field, ",");
        List<Element> elements = Lists.newArrayList();
        for (String e : splitted) {
            if (Any.PATTERN.matcher(e).find()) {
                elements.add(new Any());
            } else if (Interval.PATTERN.matcher(e).find()) {
                elements.add(Interval.valueOf(e, v));
            } else if (Range.PATTERN.matcher(e).find()) {
                elements.add(Range.valueOf(e, v));
            } else if (Single.PATTERN.matcher(e).find()) {
                elements.add(Single.valueOf(e, v));
            } else if (EndOfMonth.PATTERN.matcher(e).find()) {
                elements.add(new EndOfMonth());
            } else {
                throw new UnparseableException("Cannot parse field : " + field);
            }
        }
        return elements;
    }

    /**
     * Values follow the Sunday-is-0 numbering that matches(DateTime) produces with % 7.
     */
    public enum DayOfWeek {
        SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

        private final int value;

        private DayOfWeek(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Collects per-field text, each "*" unless set, and parses it only in build, so a bad value
     * surfaces there as UnparseableException.
     */
    public static class Builder {

        private final static Any ANY = new Any();

        private String secondOfMinute = ANY.toString();

        private String minuteOfHour = ANY.toString();

        private String hourOfDay = ANY.toString();

        private String dayOfMonth = ANY.toString();

        private String monthOfYear = ANY.toString();

        private String dayOfWeek = ANY.toString();

        public Builder setSecondOfMinute(String secondOfMinute) {
            // Validate.notNull throws IllegalArgumentException on null, so a field can't be
            // cleared back to an unset state.
            Validate.notNull(secondOfMinute);
            this.secondOfMinute = secondOfMinute;
            return this;
        }

        /**
         * The int is only turned into text; range checks wait for build, so a value of 75 fails
         * there.
         */
        public Builder setSecondOfMinute(int secondOfMinute) {
            return setSecondOfMinute(String.valueOf(secondOfMinute));
        }

        public Builder setMinuteOfHour(String minuteOfHour) {
            Validate.notNull(minuteOfHour);
            this.minuteOfHour = minuteOfHour;
            return this;
        }

        public Builder setMinuteOfHour(int minuteOfHour) {
            return setMinuteOfHour(String.valueOf(minuteOfHour));
        }

        public Builder setHourOfDay(String hourOfDay) {
            Validate.notNull(hourOfDay);
            this.hourOfDay = hourOfDay;
            return this;
        }

        public Builder setHourOfDay(int hourOfDay) {
            return setHourOfDay(String.valueOf(hourOfDay));
        }

        public Builder setDayOfMonth(String dayOfMonth) {
            Validate.notNull(dayOfMonth);
            this.dayOfMonth = dayOfMonth;
            return this;
        }

        public Builder setDayOfMonth(int dayofMonth) {
            return setDayOfMonth(String.valueOf(dayofMonth));
        }

        public Builder setMonthOfYear(String monthOfYear) {
            Validate.notNull(monthOfYear);
            this.monthOfYear = monthOfYear;
            return this;
        }

        public Builder setMonthOfYear(int monthOfYear) {
            return setMonthOfYear(String.valueOf(monthOfYear));
        }

        public Builder setDayOfWeek(String dayOfWeek) {
            Validate.notNull(dayOfWeek);
            this.dayOfWeek = dayOfWeek;
            return this;
        }

        /**
         * Stores the enum's 0..6 value as text, e.g. SUNDAY as "0".
         */
        public Builder setDayOfWeek(DayOfWeek dayOfWeek) {
            return setDayOfWeek(String.valueOf(dayOfWeek.getValue()));
        }

        /**
         * Joins the six fields with single spaces; a field text that itself contains whitespace
         * would add fields and make fromString reject the pattern.
         */
        public RoutinePattern build() {
            StringBuilder builder = new StringBuilder();

            builder.append(secondOfMinute).append(" ");
            builder.append(minuteOfHour).append(" ");
            builder.append(hourOfDay).append(" ");
            builder.append(dayOfMonth).append(" ");
            builder.append(monthOfYear).append(" ");
            builder.append(dayOfWeek);

            return RoutinePattern.fromString(builder.toString());
        }

    }

}
