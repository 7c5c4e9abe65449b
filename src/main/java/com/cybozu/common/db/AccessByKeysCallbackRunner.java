/*
 * Wraps a key-array callback as a Callable for an executor, handing it the stored connection and
 * keys and returning zero.
 */
package com.cybozu.common.db;

import java.sql.Connection;
import java.util.concurrent.Callable;

import org.apache.commons.lang.Validate;

/**
 * Thread to access a shard through AccessByKeysCallback.
 */
public class AccessByKeysCallbackRunner implements Callable<Integer> {
    private final Connection conn;
    private final long[] keys;
    private final AccessByKeysCallback callback;

    public AccessByKeysCallbackRunner(Connection conn, long[] keys, AccessByKeysCallback callback) {
        Validate.notNull(conn, "conn");
        Validate.notNull(keys, "keys");
        Validate.notNull(callback, "callback");

        this.conn = conn;
        // The array is kept by reference, so caller changes made before call() runs reach the
        // callback.
        this.keys = keys;
        this.callback = callback;
    }

    @Override
    public Integer call() throws Exception {
        callback.handleConnection(conn, keys);
        return 0;
    }
}
