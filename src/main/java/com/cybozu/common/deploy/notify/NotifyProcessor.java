/*
 * Takes messages from the shared queue in an endless loop and forwards each one shaped like
 * domain_application to a NotifyService. Malformed messages are skipped silently. Exceptions from
 * the service are logged, so one bad notification does not stop the worker. The loop ends only
 * when take is interrupted.
 */
package com.cybozu.common.deploy.notify;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A processing worker of receiver queue
 *
 */
public class NotifyProcessor implements Callable<Void> {

    private static final Logger log = LoggerFactory.getLogger(NotifyProcessor.class);

    private final BlockingQueue<String> queue;

    @VisibleForTesting
    private final NotifyService service;

    public NotifyProcessor(BlockingQueue<String> queue) {
        this(queue, new NotifyServiceImpl());
    }

    /**
     * Package-private so tests can supply their own NotifyService.
     */
    @VisibleForTesting
    NotifyProcessor(BlockingQueue<String> queue, NotifyService service) {
        this.queue = queue;
        this.service = service;
    }

    @Override
    public Void call() throws Exception {
        while (true) {
            String data = queue.take();
            // Blank messages and messages without an underscore, such as "d1", are skipped.
            if (StringUtils.isBlank(data) || !StringUtils.contains(data, '_')) {
                continue;
            }
            // StringUtils.split drops empty tokens, so "d1__app" still gives two fields, while
            // "d1_a_b" gives three and "_app" gives one, and both are skipped.
            String[] splitted = StringUtils.split(data, '_');
            // format should be two fields as [domain]_[application]
            if (splitted.length != 2) {
                continue;
            }
            try {
                service.notify(splitted[0], splitted[1]);
            } catch (Exception e) {
                log.error("Caught an exception while notifying.", e);
            }
        }
    }
}
