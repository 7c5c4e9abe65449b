/*
 * Checked exception that carries the ISyncTarget involved and an error code, with an optional
 * cause or message, both read back through the getters. The no-argument constructor leaves target
 * and code null, and the two-argument constructor sets neither a message nor a cause.
 */
package com.cybozu.common.sync.exception;

import com.cybozu.common.sync.ISyncTarget;

public class SyncRecoverableException extends Exception {

    private static final long serialVersionUID = 1L;

    private ISyncTarget syncTarget;

    private String errorCode;

    public SyncRecoverableException() {
        super();
    }

    public SyncRecoverableException(ISyncTarget syncTarget, String errorCode) {
        this.syncTarget = syncTarget;
        this.errorCode = errorCode;
    }

    public SyncRecoverableException(ISyncTarget syncTarget, String errorCode,
            Throwable cause) {
        super(cause);
        this.syncTarget = syncTarget;
        this.errorCode = errorCode;
    }

    public SyncRecoverableException(ISyncTarget syncTarget, String errorCode, String message) {
        super(message);
        this.syncTarget = syncTarget;
        this.errorCode = errorCode;
    }

    public ISyncTarget getSyncTarget() {
        return syncTarget;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
