/*
 * Static start and stop hooks that run Main in-process and end the process with System.exit(0).
 */
package com.cybozu.common.deploy.boot;

import com.cybozu.common.deploy.Main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployService {

    private static final Logger log = LoggerFactory.getLogger(DeployService.class);

    /**
     * Starting main thread.
     *
     * @param args
     *            commands
     */
    static void start(String[] args) {
        log.info("DeployService, [start] enter");
        try {
            // Main.main calls System.exit(0) on success, so the exit log below runs only when it
            // throws an Exception; Errors are not caught here.
            Main.main(args);
        } catch (Exception e) {
            log.error("DeployService, error occurred", e);
        }
        log.info("DeployService, [start] exit");
    }

    /**
     * Stopping main thread.
     *
     * @param args
     *            commands
     */
    static void stop(String[] args) {
        log.info("DeployService, [stop] enter");
        // Exiting runs the JVM shutdown hooks, including Jetty's stop-at-shutdown hook and
        // ShutdownLoggingHandler.
        System.exit(0);
    }
}
