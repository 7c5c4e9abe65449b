/*
 * Checked exception carrying a message and the ISyncTarget involved; the no-argument constructor
 * leaves both the target and the message null.
 */
package com.cybozu.common.sync.exception;

import com.cybozu.common.sync.ISyncTarget;

public class SyncFatalException extends Exception {

    private static final long serialVersionUID = 1L;
    private ISyncTarget syncTarget;

    public SyncFatalException() {
        super();
    }

    public SyncFatalException(ISyncTarget syncTarget, String message) {
        super(message);
        this.syncTarget = syncTarget;
    }

    public ISyncTarget getSyncTarget() {
        return syncTarget;
    }

}
