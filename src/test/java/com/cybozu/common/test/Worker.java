package com.cybozu.common.test;

import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;

/**
 * Opens a worker context of a domain and application on the calling thread, as a caller of the
 * services does.
 */
public final class Worker {

    private Worker() {
    }

    public static Context open(String domainId, String appName) {
        // A context left on this thread, for example by an earlier test, is destroyed before the
        // new one is built.
        if (Contexts.exists()) {
            Contexts.currentContext().destroy();
        }
        return Contexts.newBuilder(ContextType.WORKER).setDomainId(domainId).setApplicationName(appName).build();
    }
}
