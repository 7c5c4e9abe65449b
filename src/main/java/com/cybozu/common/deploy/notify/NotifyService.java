package com.cybozu.common.deploy.notify;

/**
 * A service to process notifications
 *
 */
public interface NotifyService {
    /**
     * Process a notification
     *
     * @param domain a target domain ID for processing
     * @param app a target application name for processing
     */
    void notify(String domain, String app);
}
