// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.container.factory;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.impl.S2ContainerImpl;

/**
 * Builds containers from dicon files on the classpath.
 */
public final class S2ContainerFactory {

    private S2ContainerFactory() {
    }

    /**
     * @throws org.seasar.framework.exception.ResourceNotFoundRuntimeException when the file (or
     *             an included one) is absent
     */
    public static S2Container create(String path) {
        return S2ContainerImpl.load(path);
    }
}
