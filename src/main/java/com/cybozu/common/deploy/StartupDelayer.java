/*
 * Holds startup back by configuring a Pauser from three system properties (a file path, a check
 * interval and a timeout) and calling its pause before Main starts the server or job.
 */
package com.cybozu.common.deploy;

import com.cybozu.common.db.context.Pauser;

import java.util.Properties;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupDelayer {

    private static final Logger log = LoggerFactory.getLogger(StartupDelayer.class);

    private static final String KEY_PATH = "common.deploy.StartupDelayer.path";

    private static final String KEY_INTERVAL = "common.deploy.StartupDelayer.interval";

    private static final String KEY_TIMEOUT = "common.deploy.StartupDelayer.timeout";

    public void delay() throws InterruptedException, TimeoutException {
        delay(System.getProperties());
    }

    /**
     * Taking Properties lets callers supply settings other than the JVM system properties.
     */
    public void delay(Properties props) throws InterruptedException, TimeoutException {
        Pauser pauser = new Pauser();
        pauser.setVerifyPath(props.getProperty(KEY_PATH));
        // A missing or non-numeric interval or timeout becomes 0; the path stays null when its
        // property is unset.
        pauser.setVerifyInterval(NumberUtils.toLong(props.getProperty(KEY_INTERVAL), 0));
        pauser.setTimeout(NumberUtils.toLong(props.getProperty(KEY_TIMEOUT), 0));
        log.info("pause while the file exists - " + pauser.getVerifyPath());
        pauser.pause();
    }
}
