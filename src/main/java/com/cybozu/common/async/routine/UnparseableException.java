/*
 * Unchecked error thrown when a routine pattern, or one of its elements, cannot be parsed or falls
 * outside its field's range.
 */
package com.cybozu.common.async.routine;

public class UnparseableException extends RuntimeException {

    private static final long serialVersionUID = 1400961839185797366L;

    public UnparseableException(String message) {
        super(message);
    }

}
