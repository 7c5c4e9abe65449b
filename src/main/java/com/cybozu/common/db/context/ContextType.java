/*
 * Context kinds; builders treat parents and containers differently per kind.
 */
package com.cybozu.common.db.context;

public enum ContextType {

    APPLICATION,

    WORKER
}
