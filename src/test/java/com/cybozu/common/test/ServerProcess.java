/*
 * Starts the program in a separate JVM with this JVM's classpath, passing settings as -D options.
 * start picks a free port, sends all output to a temporary log file and polls /status until the
 * server answers. If the process dies or 30 s pass first, it closes the process and throws with
 * the log attached. close stops the process, and log() and get(path) let tests read output and
 * make HTTP calls.
 */
package com.cybozu.common.test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program's start (deploy.Main) in a process of its own, as the README starts it.
 */
public class ServerProcess implements AutoCloseable {

    /**
     * Set from common.deploy.port, which start appends to the settings.
     */
    public final int port;
    public final File log;
    private final Process process;

    private ServerProcess(int port, Process process, File log) {
        this.port = port;
        this.process = process;
        this.log = log;
    }

    /**
     * Runs Main with the given arguments and -D settings (each "key=value").
     */
    public static Process run(List<String> settings, String... args) throws IOException {
        // Unlike start, adds no port and leaves output on the returned Process for the caller to
        // read.
        List<String> cmd = command(settings);
        cmd.addAll(java.util.Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /**
     * Starts the server on a free port and waits until /status answers.
     */
    public static ServerProcess start(List<String> settings) throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the child
        // can bind it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = File.createTempFile("server-", ".log");
        List<String> all = new ArrayList<>(settings);
        all.add("common.deploy.port=" + port);
        Process process = new ProcessBuilder(command(all)).redirectErrorStream(true)
                .redirectOutput(log).start();
        ServerProcess server = new ServerProcess(port, process, log);
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                // Any HTTP answer, even an error code, counts as started; only a connection
                // failure (IOException) keeps the loop going.
                server.get("/status");
                return server;
            } catch (IOException e) {
                // A dead process or a passed deadline ends the wait; close and the log in the
                // message tell why.
                if (!process.isAlive() || deadline < System.currentTimeMillis()) {
                    server.close();
                    throw new IllegalStateException("server did not start: " + server.log(), e);
                }
                Thread.sleep(200);
            }
        }
    }

    private static List<String> command(List<String> settings) {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        // Passes this JVM's GAIA_MIDDLE_CONFIG value on, so both processes use the same
        // configuration.
        cmd.add("-DGAIA_MIDDLE_CONFIG=" + System.getProperty("GAIA_MIDDLE_CONFIG"));
        for (String setting : settings) {
            cmd.add("-D" + setting);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("com.cybozu.common.deploy.Main");
        return cmd;
    }

    /**
     * @return the status code and body of a GET, as "code body"
     */
    public String get(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        int code = conn.getResponseCode();
        // HttpURLConnection throws from getInputStream for codes of 400 and up, so their body is
        // read from the error stream.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The error stream can be null when there is no body, which gives an empty body.
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return code + " " + body;
    }

    public String log() throws IOException {
        return new String(java.nio.file.Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws Exception {
        // Asks the process to stop, waits up to 10 s, then kills it if it is still running.
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        process.destroyForcibly();
    }
}
