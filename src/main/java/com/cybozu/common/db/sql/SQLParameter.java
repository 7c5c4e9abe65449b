/*
 * Wraps one value to be bound to a PreparedStatement placeholder and picks the JDBC setter for it
 * from the value's runtime class. The Binder is chosen once, in the constructor, so an unsupported
 * type fails at construction rather than at bind time. RowSelector and the SQLUtil clause builders
 * create these objects and later call bind with the placeholder index.
 */
package com.cybozu.common.db.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;

/**
 * SQL ステートメントへバインドするパラメータを保持するクラス
 */
public class SQLParameter {

    private final Binder binder;
    private final Object value;

    public SQLParameter(Object value) {
        this.value = value;
        // A null value throws NullPointerException here, since getClass is called on it; for
        // example new SQLParameter(5) autoboxes to Integer and selects INTEGER.
        binder = Binder.getByClass(value.getClass());
    }

    public void bind(PreparedStatement ps, int index) throws SQLException {
        binder.bind(ps, index, value);
    }

    public Object getValue() {
        return value;
    }

    /**
     * Each constant pairs one Java class with the PreparedStatement setter used for values of that
     * class.
     */
    public enum Binder {

        BINARY(byte[].class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setBytes(index, (byte[]) value);
            }
        },
        DATETIME(DateTime.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setTimestamp(index, SQLUtil.convertSQLTimestamp((DateTime) value));
            }
        },
        TIMESTAMP(Timestamp.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setTimestamp(index, (java.sql.Timestamp) value);
            }
        },
        INTEGER(Integer.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setInt(index, (Integer) value);
            }
        },
        LONG(Long.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setLong(index, (Long) value);
            }
        },
        STRING(String.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setString(index, (String) value);
            }
        },
        BOOLEAN(Boolean.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                ps.setBoolean(index, (Boolean) value);
            }
        },
        CHARACTER(Character.class) {

            public void bind(PreparedStatement ps, int index, Object value) throws SQLException {
                // A Character is sent as a one-character string, for example 'x' becomes "x".
                ps.setString(index, String.valueOf(value));
            }
        };
        final private Class<?> clazz;

        private Binder(Class<?> clazz) {
            this.clazz = clazz;
        }

        public static Binder getByClass(Class<?> clazz) {
            for (Binder binder : values()) {
                // The match uses equals on the class, so only the exact class is accepted: a
                // subclass of a listed type, or a primitive array other than byte[], falls through
                // to the exception.
                if (binder.clazz.equals(clazz)) {
                    return binder;
                }
            }
            throw new IllegalArgumentException("unsupported type: " + clazz.getCanonicalName());
        }

        public abstract void bind(PreparedStatement ps, int index, Object value) throws SQLException;
    }
}
