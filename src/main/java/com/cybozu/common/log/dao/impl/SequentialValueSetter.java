/*
 * Binds values to a prepared statement one after another and advances the parameter index itself,
 * so callers only list values in order. Each set method writes at the current index and then adds
 * one. The UnlessNull variants do nothing on null and leave the index in place, so later values
 * move up to fill the gap.
 */
package com.cybozu.common.log.dao.impl;

import com.cybozu.common.db.sql.SQLUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class SequentialValueSetter {

    private PreparedStatement preparedStatement;
    private int index;

    /**
     * index is the first 1-based JDBC parameter to fill, so passing 1 starts at the first
     * placeholder.
     */
    public SequentialValueSetter(PreparedStatement ps, int index) {
        this.preparedStatement = ps;
        this.index = index;
    }

    public void setLongUnlessNull(Long value) throws SQLException {
        if (value != null) {
            preparedStatement.setLong(index, value);
            index++;
        }
    }

    /**
     * Unboxes value, so a null Long throws NullPointerException before anything is bound. setInt
     * behaves the same way.
     */
    public void setLong(Long value) throws SQLException {
        preparedStatement.setLong(index, value);
        index++;
    }

    public void setInt(Integer value) throws SQLException {
        preparedStatement.setInt(index, value);
        index++;
    }

    public void setIntUnlessNull(Integer value) throws SQLException {
        if (value != null) {
            preparedStatement.setInt(index, value);
            index++;
        }
    }

    public void setString(String value) throws SQLException {
        preparedStatement.setString(index, value);
        index++;
    }

    /**
     * Skips null rather than binding SQL NULL. It only suits statements whose placeholder was left
     * out for that null, as ColumnListBuilder.appendUnlessNull does.
     */
    public void setStringUnlessNull(String value) throws SQLException {
        if (value != null) {
            preparedStatement.setString(index, value);
            index++;
        }
    }

    public void setBoolean(boolean value) throws SQLException {
        preparedStatement.setBoolean(index, value);
        index++;
    }

    public void setBooleanUnlessNull(Boolean value) throws SQLException {
        if (value != null) {
            preparedStatement.setBoolean(index, value);
            index++;
        }
    }

    public void setTimestampUnlessNull(DateTime value) throws SQLException {
        if (value != null) {
            preparedStatement.setTimestamp(index, SQLUtil.convertSQLTimestamp(value));
            index++;
        }
    }

    public void setTimestamp(DateTime value) throws SQLException {
        preparedStatement.setTimestamp(index, SQLUtil.convertSQLTimestamp(value));
        index++;
    }

    public PreparedStatement getPreparedStatement() {
        return preparedStatement;
    }

    /**
     * Returns the next index to be filled, which is one past the last bound parameter.
     */
    public int getIndex() {
        return index;
    }

    public void setPreparedStatement(PreparedStatement preparedStatement) {
        this.preparedStatement = preparedStatement;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
