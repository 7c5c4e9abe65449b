// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.exception;

/**
 * Thrown when a required value is not set.
 */
public class EmptyRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EmptyRuntimeException(String targetName) {
        super(targetName + " is empty");
    }
}
