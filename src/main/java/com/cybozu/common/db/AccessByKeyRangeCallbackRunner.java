/*
 * Wraps a range callback as a Callable so an executor can run it on one connection, passing the
 * range's two endpoints and returning zero.
 */
package com.cybozu.common.db;

import com.google.common.collect.Range;

import java.sql.Connection;
import java.util.concurrent.Callable;

import org.apache.commons.lang.Validate;

/**
 * Thread to access a shard through AccessByKeyRangeCallback.
 */
public class AccessByKeyRangeCallbackRunner implements Callable<Integer> {
    private final Connection conn;
    private final Range<Long> range;
    private final AccessByKeyRangeCallback callback;

    public AccessByKeyRangeCallbackRunner(Connection conn, Range<Long> range, AccessByKeyRangeCallback callback) {
        Validate.notNull(conn, "conn");
        Validate.notNull(range, "range");
        Validate.notNull(callback, "callback");

        this.conn = conn;
        this.range = range;
        this.callback = callback;
    }

    @Override
    public Integer call() throws Exception {
        // Open or closed bound types are dropped here, and an unbounded side makes Guava throw
        // IllegalStateException.
        callback.handleConnection(conn, range.lowerEndpoint(), range.upperEndpoint());
        // The zero carries no data, so failures surface only as exceptions.
        return 0;
    }
}
