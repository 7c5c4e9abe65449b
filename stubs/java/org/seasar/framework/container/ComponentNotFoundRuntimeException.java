// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.container;

/**
 * Thrown when the container has no component for a key.
 */
public class ComponentNotFoundRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ComponentNotFoundRuntimeException(Object componentKey) {
        super("component not found: " + componentKey);
    }
}
