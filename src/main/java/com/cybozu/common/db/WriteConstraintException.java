package com.cybozu.common.db;

/**
 * Exception to handle a violation of a write constraint.
 *
 * This exception is thrown, when users try to access with violating
 * a write constraint.
 */
public class WriteConstraintException extends Exception {
    /**
     * Kept fixed so serialized instances stay compatible.
     */
    static final long serialVersionUID = 8512136473663961029L;

    public WriteConstraintException() {
        // Default message used when no detail is given.
        super("write constraint error");
    }

    public WriteConstraintException(String message) {
        super(message);
    }
}
