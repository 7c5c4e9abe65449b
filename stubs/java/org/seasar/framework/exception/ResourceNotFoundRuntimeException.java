// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.exception;

/**
 * Thrown when a classpath resource does not exist.
 */
public class ResourceNotFoundRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundRuntimeException(String path) {
        super("resource not found: " + path);
    }
}
