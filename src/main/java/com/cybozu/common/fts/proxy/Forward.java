/*
 * Enumerates the three forwarding choices NEW, OLD and BOTH, with no behaviour attached.
 */
package com.cybozu.common.fts.proxy;

public enum Forward {
    NEW,
    OLD,
    BOTH;
}
