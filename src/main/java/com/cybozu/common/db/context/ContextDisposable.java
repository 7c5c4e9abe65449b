/*
 * Callback whose dispose runs when a context is torn down.
 */
package com.cybozu.common.db.context;

public interface ContextDisposable {

    /**
     * Context 破棄時に呼び出される。
     */
    public void dispose();
}
