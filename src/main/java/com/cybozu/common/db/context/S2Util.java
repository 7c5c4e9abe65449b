/*
 * Looks up S2 components, by class or by key, in the container of the calling thread's context.
 * Each call throws IllegalStateException when the thread has no running context.
 */
package com.cybozu.common.db.context;

import org.seasar.framework.container.S2Container;

public class S2Util {

    private S2Util() {
    }

    public synchronized static S2Container getContainer() {
        return Contexts.currentContext().getContainer();
    }

    public static <T> T getComponent(Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T ret = (T) getContainer().getComponent(clazz);
        return ret;
    }

    public static <T> T getComponent(String key) {
        @SuppressWarnings("unchecked")
        T ret = (T) getContainer().getComponent(key);
        return ret;
    }
}
