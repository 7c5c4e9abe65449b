/*
 * Maps search-index field names to value types and converts values between the form callers use
 * and the form stored in the index. A name's type comes from the fixed names id, text and score
 * or, for any other name, from the one-letter type id after its final dot, where a trailing s
 * marks a multi-valued field. Suffix builds those endings from the same ids. Each Type passes
 * values through unchanged except BINARY and DATETIME, whose toInternal yields a string and whose
 * toExternal accepts several input forms.
 */
package com.cybozu.common.fts;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public abstract class Field {
    /**
     * Throwing here means that even reflective construction cannot produce an instance.
     */
    private Field() {
        throw new AssertionError();
    }

    public static final String ID = "id";
    /**
     * Resolves to "_sk.l", so its LONG type comes from the suffix and isStatic returns false for
     * it.
     */
    public static final String SHARD_KEY = "_sk" + Suffix.LONG;
    /**
     * Resolves to "_ln.ss", a multi-valued STRING field.
     */
    public static final String LANGUAGE = "_ln" + Suffix.MULTI_STRING;
    public static final String TEXT = "text";
    public static final String SCORE = "score";
    public static final String ALL = "*";

    /**
     * 予約されたフィールド名なら true
     *
     * @param name チェック対象のフィールド名
     * @return 予約されたフィールド名なら true
     */
    public static boolean isStatic(String name) {
        // Null and empty names are never reserved, and the suffixed shard-key and language names
        // are not reserved either.
        if (StringUtils.isEmpty(name)) {
            return false;
        } else {
            return name.equals(ID) || name.equals(TEXT) || name.equals(SCORE);
        }
    }

    /**
     * 静的なフィールド名の場合はその型を、それ以外は名前の接尾辞から型を返す。
     *
     * @param name フィールド名
     * @return 型
     */
    public static Type getType(String name) {
        // Null or empty input gives null, but a non-empty name that is neither fixed nor matched
        // by NAME makes fromName throw IllegalArgumentException.
        if (StringUtils.isEmpty(name)) {
            return null;
        } else if (name.equals(ID)) {
            return Type.STRING;
        } else if (name.equals(TEXT)) {
            return Type.TEXT;
        } else if (name.equals(SCORE)) {
            return Type.FLOAT;
        } else {
            return Type.fromName(name);
        }
    }

    /**
     * フィールド名が妥当かチェックする。
     *
     * @param name フィールド名
     */
    public static void validName(String name) {
        // TODO: implements
    }

    public enum Type {
        STRING("s") {},
        TEXT("t") {},
        BOOLEAN("b") {},
        BINARY("x") {
            @Override
            public Object toInternal(Object value) {
                // Encodes the bytes as unchunked Base64 text, and a value that is not a byte[]
                // fails the cast with ClassCastException.
                return new String(Base64.encodeBase64((byte[]) value, false));
            }

            @Override
            public Object toExternal(Object value) {
                // Takes raw bytes as they are or decodes a Base64 string, so values in either form
                // are handled; other types pass through unchanged.
                if (value instanceof byte[]) {
                    return value;
                } else if (value instanceof String) {
                    return Base64.decodeBase64(value.toString());
                } else {
                    return super.toExternal(value);
                }
            }
        },
        INTEGER("i") {},
        LONG("l") {},
        FLOAT("f") {},
        DOUBLE("d") {},
        DATETIME("e") {
            @Override
            public Object toInternal(Object value) {
                // A java.util.Date is first wrapped by its epoch millis, and any other value must
                // already be a Joda DateTime or the cast below throws.
                if (value instanceof Date) {
                    value = new DateTime(((Date) value).getTime());
                }
                // Prints ISO-8601 with millis in UTC, so the same instant gives one string
                // whatever its zone; for example, epoch millis 0 prints as
                // 1970-01-01T00:00:00.000Z.
                return ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).print((DateTime) value);
            }

            @Override
            public Object toExternal(Object value) {
                if (value instanceof DateTime) {
                    return value;
                } else if (value instanceof Date) {
                    return new DateTime(((Date) value).getTime());
                } else if (value instanceof Long) {
                    // A Long is read as epoch milliseconds, and a String below is parsed with the
                    // same UTC formatter that toInternal prints with.
                    return new DateTime(value);
                } else if (value instanceof String) {
                    return ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).parseDateTime((String)value);
                } else {
                    return super.toExternal(value);
                }
            }
        };

        private final String id;
        /**
         * Captures the single character after a dot at the end of the name, optionally followed by
         * s: "title.s" gives s (STRING), "tags.ls" gives l (LONG), and "a.bc" matches nothing.
         */
        private static final Pattern NAME = Pattern.compile("^[\\w\\.\\-_]+\\.(.)s?$");

        Type(String id) {
            this.id = id;
        }

        /**
         * Scans all constants, and an unknown id throws IllegalArgumentException, so a name like
         * "x.z" passes fromName's match but fails here.
         */
        public static Type fromId(String id) {
            for (Type type : values()) {
                if (id.equals(type.id)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(id);
        }

        public static Type fromName(String name) {
            Matcher m = NAME.matcher(name);
            if (m.find()) {
                return fromId(m.group(1));
            }
            throw new IllegalArgumentException(name);
        }

        public String getId() {
            return id;
        }

        public Object toInternal(Object value) {
            return value;
        }

        public Object toExternal(Object value) {
            return value;
        }
    }

    /**
     * Each suffix is the separator plus a Type id, and the MULTI_ forms add s, so MULTI_DATETIME
     * is ".es"; these are the endings NAME recognises.
     */
    public static abstract class Suffix {
        private static final String SEPARATOR = ".";
        private static final String MULTIPLIER = "s";

        public static final String STRING = SEPARATOR + Type.STRING.getId();
        public static final String BOOLEAN = SEPARATOR + Type.BOOLEAN.getId();
        public static final String BINARY = SEPARATOR + Type.BINARY.getId();
        public static final String INTEGER = SEPARATOR + Type.INTEGER.getId();
        public static final String LONG = SEPARATOR + Type.LONG.getId();
        public static final String FLOAT = SEPARATOR + Type.FLOAT.getId();
        public static final String DOUBLE = SEPARATOR + Type.DOUBLE.getId();
        public static final String DATETIME = SEPARATOR + Type.DATETIME.getId();
        public static final String TEXT = SEPARATOR + Type.TEXT.getId();

        public static final String MULTI_STRING = STRING + MULTIPLIER;
        public static final String MULTI_BOOLEAN = BOOLEAN + MULTIPLIER;
        public static final String MULTI_BINARY = BINARY + MULTIPLIER;
        public static final String MULTI_INTEGER = INTEGER + MULTIPLIER;
        public static final String MULTI_LONG = LONG + MULTIPLIER;
        public static final String MULTI_FLOAT = FLOAT + MULTIPLIER;
        public static final String MULTI_DOUBLE = DOUBLE + MULTIPLIER;
        public static final String MULTI_DATETIME = DATETIME + MULTIPLIER;
        public static final String MULTI_TEXT = TEXT + MULTIPLIER;
    }
}
