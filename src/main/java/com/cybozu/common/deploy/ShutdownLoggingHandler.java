/*
 * Shutdown-hook thread that only logs one info line when the JVM begins shutting down.
 */
package com.cybozu.common.deploy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ShutdownLoggingHandler extends Thread {

    @Override
    public void run() {
        Logger logger = LoggerFactory.getLogger(getClass());
        logger.info("This worker process is shutting down now.");
    }
}
