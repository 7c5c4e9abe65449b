/*
 * Drives the async job machinery end to end on domain "q" and application "app". Each test puts
 * rows into the queue through QueueService, starts a separate server process and triggers its
 * workers in one of several ways: HTTP paths, a UDP packet, a bootstrap file or the legacy query
 * API. It then polls the database or the status endpoint until the expected effect appears.
 * prepare opens the worker context and shared connection before each test, and close destroys that
 * context afterwards. waitFor gives every asynchronous check up to 30 seconds.
 */
package com.cybozu.common.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.async.routine.RoutineDto;
import com.cybozu.common.async.routine.RoutinePattern;
import com.cybozu.common.async.routine.RoutineService;
import com.cybozu.common.async.routine.UnparseableException;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Queues, routines and HTTP jobs of the domain "q", run by the server as the README starts it.
 */
public class AsyncJobsTest {

    /**
     * Fetched from the container inside the worker context opened in prepare, so it is usable only
     * between prepare and close.
     */
    private QueueService queueService;
    /**
     * Application-shard connection shared by the enqueue calls and the count checks; autocommit is
     * switched on in prepare.
     */
    private Connection conn;

    @Before
    public void prepare() throws Exception {
        // The failed-queue checks read q_slash and the routine check reads q_app, so both
        // databases must exist.
        TestDomain.prepare("q", "app", "slash");
        Worker.open("q", "app");
        queueService = S2Util.getComponent(QueueService.class);
        conn = S2Util.<IDatabaseService>getComponent(IDatabaseService.class).getShardForApplication(false).getConnection();
        // The server runs in another process with its own connections, so uncommitted queue rows
        // would stay invisible to it and waitFor would time out.
        conn.setAutoCommit(true);
    }

    @After
    public void close() {
        // Destroys the context returned by Worker.open with empty domain and application, so the
        // next prepare builds its own.
        Worker.open("", "").destroy();
    }

    @Test
    public void startRunsTheQueuedJobs() throws Exception {
        // Enqueued before the server starts, so the job can run only after the start call launches
        // a worker.
        queueService.enqueue(conn, "10", "dummy");
        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            // An unknown domain makes the start path answer 500.
            assertTrue(server.get("/start/nowhere/app/start-queue-worker").startsWith("500"));
            assertTrue(server.get("/start/q/app/start-queue-worker").startsWith("200 {\"success\":true}"));
            // A queue count of zero shows the worker consumed the row; the status check then shows
            // the job reported by its name.
            waitFor(() -> queueService.count(conn, Arrays.asList("dummy")) == 0);
            waitFor(() -> server.get("/status").contains("\"jobName\": \"dummy\""));

            // After stop, a second start for the same domain and application is refused with 500,
            // and status reports the worker as stopped.
            server.get("/stop/q/app");
            assertTrue(server.get("/start/q/app/start-queue-worker").startsWith("500"));
            assertTrue(server.get("/status").contains("\"stopped\""));
        }
    }

    @Test
    public void notifyRunsTheQueuedJobs() throws Exception {
        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            // The server is already running but no worker was started, so the notify path alone
            // has to make the job run.
            queueService.enqueue(conn, "10", "dummy");
            assertTrue(server.get("/notify/q/app").startsWith("200"));
            waitFor(() -> queueService.count(conn, Arrays.asList("dummy")) == 0);

            queueService.enqueue(conn, "10", "dummy");
            // The UDP payload is domain and application joined by an underscore, sent to the same
            // port the HTTP requests use.
            byte[] data = "q_app".getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), server.port));
            }
            waitFor(() -> queueService.count(conn, Arrays.asList("dummy")) == 0);
        }
    }

    @Test
    public void bootstrapStartsTheWorkersItNames() throws Exception {
        queueService.enqueue(conn, "10", "dummy");
        File bootstrap = File.createTempFile("bootstrap-", ".json");
        // The JSON maps the action name to a domain and its list of applications; passed as a
        // property, it makes the server start the queue worker at startup without any HTTP call.
        Files.write(bootstrap.toPath(), "{\"start-queue-worker\":{\"q\":[\"app\"]}}".getBytes(StandardCharsets.UTF_8));
        try (ServerProcess server = ServerProcess.start(Arrays.asList("common.deploy.bootstrap=" + bootstrap))) {
            waitFor(() -> queueService.count(conn, Arrays.asList("dummy")) == 0);
        }
    }

    @Test
    public void aJobThatKeepsFailingEndsInTheFailedQueue() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress when
        // building the job's URI.
        HttpServer endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/", exchange -> {
            // Every call gets this same body, with attemptLimit 2 and retryAfter 0, so the test
            // expects the job to end in the failed queue without waiting between attempts.
            byte[] body = "{\"success\":true,\"result\":{\"status\":-2,\"attemptLimit\":2,\"retryAfter\":0}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        endpoint.start();
        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            // The returned queue id is the key the failed-queue row keeps, matched below.
            long id = queueService.enqueue(conn,
                    "{\"uri\":\"http://127.0.0.1:" + endpoint.getAddress().getPort() + "/job\",\"body\":\"x\"}", "httpJob");
            server.get("/start/q/app/start-queue-worker");
            // Failed jobs land in the domain's slash database, not the application's.
            waitFor(() -> count("SELECT COUNT(*) FROM q_slash._failed_queue WHERE queueId = " + id) == 1);
            try (Connection c = Databases.connect(); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT appName, jobName, errorNumber FROM q_slash._failed_queue")) {
                assertTrue(rs.next());
                assertEquals("app", rs.getString(1));
                assertEquals("httpJob", rs.getString(2));
                // errorNumber is only checked to be present and non-empty.
                assertFalse(rs.getString(3).isEmpty());
            }
        } finally {
            // In finally so the endpoint's port is freed even when an assertion fails.
            endpoint.stop(0);
        }
    }

    @Test
    public void routinesAreKeptAndCopiedToTheQueueWhenTheyMatch() throws Exception {
        RoutineService routines = S2Util.getComponent(RoutineService.class);
        RoutineDto dto = new RoutineDto();
        dto.setJobName("dummy");
        dto.setMessage("1");
        dto.setAppDerived(true);
        // Stored first with one pattern and then changed to all wildcards below, so both add and
        // update are exercised.
        dto.setPattern(RoutinePattern.fromString("0 0 0 1 1 *"));
        long id = routines.add(conn, dto);
        // add returns the new row id, which update needs on the dto to find the row.
        dto.setId(id);
        dto.setPattern(RoutinePattern.fromString("* * * * * *"));
        assertTrue(routines.update(conn, dto));
        // One kept routine shows that update changed the row rather than adding a second one.
        assertEquals(1, routines.get().size());
        try {
            // A third field of 25 must make fromString throw UnparseableException.
            RoutinePattern.fromString("* * 25 * * *");
            fail();
        } catch (UnparseableException e) {
            // refused
        }

        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            server.get("/start/q/app/start-schedule-worker");
            // With every field a wildcard the routine matches, and the schedule worker copies it
            // into the queue as a dummy job.
            waitFor(() -> queueService.count(conn, Arrays.asList("dummy")) > 0);
        }
        // The server has closed by now; remove deletes the routine row, and the direct count on
        // q_app._routine confirms it.
        assertTrue(routines.remove(conn, id));
        assertEquals(0, count("SELECT COUNT(*) FROM q_app._routine"));
    }

    @Test
    public void legacyApiCountsEachRunnerAndStopsThem() throws Exception {
        // The legacy API takes domain, application and action as query parameters instead of path
        // segments.
        String query = "?domain=q&application=app&action=start-schedule-worker";
        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            assertTrue(server.get("/api/start" + query).startsWith("200"));
            // A second identical start adds a runner instead of replacing one; status then lists
            // action, domain, application and the count 2, separated by tabs.
            assertTrue(server.get("/api/start" + query).startsWith("200"));
            waitFor(() -> server.get("/api/status?domain=q&application=app").equals("200 start-schedule-worker\tq\tapp\t2\n"));
            assertTrue(server.get("/api/stop" + query).startsWith("200"));
            // A single stop leaves the status body empty, so both runners are gone.
            waitFor(() -> server.get("/api/status?domain=q&application=app").equals("200 "));
        }
    }

    /**
     * Counts through a fresh connection from Databases; sql must return a row whose first column
     * is the count.
     */
    private int count(String sql) throws Exception {
        try (Connection c = Databases.connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Checks the condition first, so one that already holds returns at once. Otherwise it sleeps
     * 200 ms between checks and fails with "timed out" once 30 seconds have passed; an exception
     * thrown by the condition propagates.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }
}
