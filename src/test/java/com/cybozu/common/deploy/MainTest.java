/*
 * Starts the server process for a prepared domain "main" and checks its version, echo and status
 * endpoints. It also runs the program with a single job-name argument: a known job runs and exits
 * 0, and an unknown job exits non-zero.
 */
package com.cybozu.common.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare("main");
    }

    @Test
    public void serverAnswersItsEndpoints() throws Exception {
        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            assertTrue(server.get("/version").startsWith("200 {\"version\":"));
            assertEquals("200 hello", server.get("/echo/hello"));
            assertTrue(server.get("/status").contains("\"current\""));
        }
    }

    @Test
    public void oneArgumentRunsThatJobAndExits() throws Exception {
        Process process = ServerProcess.run(Collections.<String>emptyList(), "dummy");
        // waitFor with a timeout returns false if the process is still running after 60 seconds.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String out = new String(process.getInputStream().readAllBytes());
        // The output is the assertion message, so a failure shows what the job printed.
        assertEquals(out, 0, process.exitValue());
        assertTrue(out, out.contains("DummyJob - run"));
    }

    @Test
    public void unknownJobFails() throws Exception {
        Process process = ServerProcess.run(Collections.<String>emptyList(), "no-such-job");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertTrue(process.exitValue() != 0);
    }
}
