// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.container.factory;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.exception.EmptyRuntimeException;

/**
 * Holder of an application-wide container. This project never sets one.
 */
public final class SingletonS2ContainerFactory {

    private SingletonS2ContainerFactory() {
    }

    /**
     * @throws EmptyRuntimeException always, as no application-wide container exists
     */
    public static S2Container getContainer() {
        throw new EmptyRuntimeException("container");
    }
}
