/*
 * Puts a dir-relay-worker message straight into dir2_app's queue table and starts the server's
 * queue worker. It then polls until village._qt_village_operation holds a row with the same uuid
 * and operation, the domain as gid and a creation time. Finally it polls until the source queue is
 * empty. Neither loop has a deadline of its own; the 60-second test timeout ends them.
 */
package com.cybozu.common.directory.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dir-relay-worker job, run by the queue worker of the program, writes into the village
 * database named by VillageRelayHandler (`village`, on the host of <config>/village.json).
 */
public class VillageRelayHandlerTest {

    private static final String DOMAIN = "dir2";

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare(DOMAIN, "app", "slash");
        // A freshly recreated village database makes the first row read there this test's row.
        Databases.recreate("village", "village");
    }

    @Test(timeout = 60000)
    public void queuedRelayMessageReachesTheVillageQueue() throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            // A raw insert bypasses QueueService; the message JSON carries a uuid, an operation,
            // and data naming the domain and user 1.
            st.execute("INSERT INTO `" + DOMAIN + "_app`._queue (jobName, message) VALUES ('dir-relay-worker', "
                    + "'{\"uuid\":\"r-1\",\"operation\":\"SKYLAB_CERT_NEW\",\"data\":{\"domainId\":\"" + DOMAIN + "\",\"userId\":1}}')");

            try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
                assertTrue(server.get("/start/" + DOMAIN + "/app/start-queue-worker").startsWith("200"));
                while (true) {
                    try (ResultSet rs = st.executeQuery("SELECT message, gid, ctime FROM village._qt_village_operation")) {
                        if (rs.next()) {
                            // The message column is read as bytes, decoded as UTF-8 and parsed as
                            // a JSON map.
                            Map<?, ?> message = JSON.decode(new String(rs.getBytes(1), StandardCharsets.UTF_8));
                            assertEquals("r-1", message.get("uuid"));
                            assertEquals("SKYLAB_CERT_NEW", message.get("operation"));
                            assertEquals(DOMAIN, rs.getString(2));
                            assertTrue(rs.getTimestamp(3) != null);
                            break;
                        }
                    }
                    Thread.sleep(200);
                }
                // Waits until the job has also left the queue, not only written its row.
                while (true) {
                    try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `" + DOMAIN + "_app`._queue")) {
                        rs.next();
                        if (rs.getInt(1) == 0) {
                            break;
                        }
                    }
                    Thread.sleep(200);
                }
            }
        }
    }
}
