/*
 * Checks that the domain and application are non-empty and, unless ContextLocks reports the pair
 * as locked, starts a QueueWorkerRunner for it on a shared cached thread pool.
 */
package com.cybozu.common.deploy.notify;

import com.cybozu.common.concurrent.CyDECExecutors;
import com.cybozu.common.db.context.ContextLocks;

import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;

public class NotifyServiceImpl implements NotifyService {

    /**
     * Static, so all instances share one pool; a cached pool creates threads on demand and reuses
     * idle ones.
     */
    private static final ExecutorService SERVICE =
            CyDECExecutors.newCachedThreadPool("notify-runner");

    @Override
    public void notify(String domain, String app) {
        Validate.notEmpty(domain);
        Validate.notEmpty(app);

        // A pair that is already locked is skipped without submitting anything.
        if (ContextLocks.isLocked(domain, app)) {
            return;
        }

        SERVICE.submit(new QueueWorkerRunner(domain, app));
    }
}
