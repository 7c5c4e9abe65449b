/*
 * Receives UDP datagrams on a configurable port and puts each trimmed payload on a queue that a
 * fixed pool of NotifyProcessor workers drains. The constructor starts the workers, and listen
 * then blocks the calling thread in the receive loop. close ends both sides: closing the socket
 * makes receive fail, which the loop treats as the stop signal, and shutdownNow interrupts the
 * workers waiting in take.
 */
package com.cybozu.common.deploy.notify;

import com.cybozu.common.concurrent.CyDECExecutors;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listening daemon app for UDP notifications
 *
 */
public class NotifyListener implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(NotifyListener.class);

    /**
     * System property holding the worker count; a missing or non-numeric value falls back to
     * DEFAULT_PROCESSOR_COUNT.
     */
    private static final String KEY_PROCESSOR_COUNT = "common.deploy.notify.processors";

    private static final int DEFAULT_PROCESSOR_COUNT = 1;

    /**
     * Shared with every worker; its capacity is Integer.MAX_VALUE, so put is practically never
     * held up by a full queue.
     */
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    private final ExecutorService executor;

    private DatagramSocket socket;

    public NotifyListener() {
        int count = getProcessorsCount();
        // The pool has one thread per processor, and each processor loops forever, so the count is
        // how many messages are handled in parallel.
        executor = CyDECExecutors.newFixedThreadPool(count, "notify-listener");
        for (int i = 0; i < count; i++) {
            executor.submit(new NotifyProcessor(queue));
        }
    }

    private int getProcessorsCount() {
        String count = System.getProperty(KEY_PROCESSOR_COUNT);
        return NumberUtils.toInt(count, DEFAULT_PROCESSOR_COUNT);
    }

    public void listen() throws SocketException {
        socket = new DatagramSocket(getPort());
        // Payloads longer than 1024 bytes are truncated by receive.
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (true) {
            String data = null;
            try {
                //blocked
                socket.receive(packet);
                // Decodes only the received length with the platform default charset; trim removes
                // surrounding whitespace and control characters.
                data = new String(packet.getData(), 0, packet.getLength()).trim();
                queue.put(data);
            } catch (InterruptedException e) {
                log.warn("Interrupted when queue putting : " + data, e);
            } catch (IOException e) {
                // Closing the socket from close makes receive throw. This check tells that
                // shutdown apart from an ordinary I/O error, which is logged while the loop keeps
                // going.
                if (socket.isClosed()) {
                    break;
                }
                log.error("Caught an exception while queue putting : " + data, e);
            }
        }
    }

    private int getPort() {
        String port = System.getProperty("common.deploy.port");
        // The port comes from common.deploy.port and defaults to 8686 when that is missing or
        // non-numeric.
        return NumberUtils.toInt(port, 8686);
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        if (executor != null) {
            // shutdownNow interrupts workers blocked in queue.take, which ends their loops with
            // InterruptedException.
            executor.shutdownNow();
        }
    }
}
