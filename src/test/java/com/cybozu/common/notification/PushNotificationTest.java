/*
 * Tests the notification service's push path from enqueue to delivery. prepare builds the domain
 * "push" with databases push_push, push_app and push_slash, generates keystores with keytool,
 * creates the PushServer in this JVM and seeds device keys. Each test opens a worker context,
 * enqueues a message on the application's connection and commits it. It then starts the program in
 * its own process with `settings`, triggers the queue worker over HTTP and reads back the lines
 * the server wrote to apns.txt and gcm.txt. The server, settings, seeded rows and record files are
 * shared by all tests, so records are filtered by device key rather than read whole.
 */
package com.cybozu.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybozu.common.core.Constants;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.notification.dto.GCMContent;
import com.cybozu.common.notification.dto.PushNotificationMessageDto;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.push.PushServer;

/**
 * The push job runs in the program's own process (ServerProcess), whose JVM names the push hosts
 * as this machine and trusts the stand-in's certificate; the stand-in runs in the test's JVM.
 */
public class PushNotificationTest {

    /**
     * Device keys of the APNS devices of users 1, 3 and 5; records are matched against them by the
     * text before the tab.
     */
    private static final String IOS_KEY = "aa00000000000000000000000000000000000000000000000000000000000001";
    private static final String MAC_KEY = "bb00000000000000000000000000000000000000000000000000000000000002";
    private static final String IOS_KEY_5 = "cc00000000000000000000000000000000000000000000000000000000000005";

    /**
     * Holds the server and trust keystores, the "unregistered" file and the record files that
     * records reads.
     */
    private static File standIn;
    private static PushServer server;
    /**
     * Passed to every ServerProcess.start, which turns each "key=value" into a -D option of the
     * child JVM.
     */
    private static List<String> settings;

    @BeforeClass
    public static void prepare() throws Exception {
        // Creates push_push, push_app and push_slash afresh, so seeded rows and queue contents
        // start empty on each run.
        TestDomain.prepare("push", "app", "slash");
        File push = new File(Constants.CONFIG_ROOT_DIRECTORY, "push");
        standIn = new File(Constants.CONFIG_ROOT_DIRECTORY, "push-stand-in");
        // Clearing the directory drops keystores and record files of an earlier run; keytool
        // -genkeypair fails when the alias already exists in the store.
        FileUtils.deleteDirectory(standIn);
        standIn.mkdirs();
        // Deleted for the same reason: the client keypair below is generated into this file under
        // the alias "mobile".
        new File(push, "mobile.cert").delete();
        // the stand-in's certificate, names the hosts; the trust store of the program holds it
        keytool("-genkeypair", "-alias", "push", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=push",
                "-ext", "SAN=dns:android.googleapis.com,dns:gateway.push.apple.com,dns:feedback.push.apple.com,"
                        + "dns:gateway.sandbox.push.apple.com,dns:feedback.sandbox.push.apple.com",
                "-keystore", new File(standIn, "server.p12").getPath(), "-storepass", "secret");
        // The exported certificate is imported into trust.p12, which the child JVM uses as its
        // trust store, so it accepts the TLS certificate held in server.p12.
        keytool("-exportcert", "-alias", "push", "-keystore", new File(standIn, "server.p12").getPath(),
                "-storepass", "secret", "-file", new File(standIn, "server.crt").getPath());
        keytool("-importcert", "-noprompt", "-alias", "push", "-file", new File(standIn, "server.crt").getPath(),
                "-keystore", new File(standIn, "trust.p12").getPath(), "-storepass", "secret");
        // the client certificate of the mobile app "mobile" (push.properties holds its password)
        keytool("-genkeypair", "-alias", "mobile", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=mobile",
                "-keystore", new File(push, "mobile.cert").getPath(), "-storepass", "changeit");
        // Created once for the class and closed in stop; the tests expect it to write what it
        // receives to apns.txt and gcm.txt in standIn.
        server = new PushServer(standIn, new File(standIn, "server.p12"), "secret", "stand-in");
        // jdk.net.hosts.file is a JDK property that makes the resolver read names from the given
        // file instead of the system's.
        settings = Arrays.asList("jdk.net.hosts.file=" + new File(push, "hosts"),
                "javax.net.ssl.trustStore=" + new File(standIn, "trust.p12"),
                "javax.net.ssl.trustStorePassword=secret",
                "common.notification.push.dir=" + push,
                // every APNS push also reads the feedback service
                "common.notification.apns.gc.denominator=1");

        // User 2's os is lower-case 'android', yet the tests expect g2 to be pushed. User 4's only
        // key is for service 'other', and user 6 has no rows. User 5 has four devices, one of them
        // Windows, for the failure test.
        sql("INSERT INTO push_slash.push_notification_key (userId, deviceKey, appName, serviceName, os) VALUES"
                + " (1, '" + IOS_KEY + "', 'mobile', 'app', 'iOS'), (1, 'g1', 'mobile', 'app', 'Android'),"
                + " (2, 'g2', 'mobile', 'app', 'android'), (3, '" + MAC_KEY + "', 'mobile', 'app', 'Mac'),"
                + " (4, 'x4', 'mobile', 'other', 'Android'),"
                + " (5, 'gone5', 'mobile', 'app', 'Android'), (5, 'g5', 'mobile', 'app', 'Android'),"
                + " (5, 'w5', 'mobile', 'app', 'Windows'), (5, '" + IOS_KEY_5 + "', 'mobile', 'app', 'iOS')");
    }

    /**
     * The null check covers a prepare that failed before the server was assigned.
     */
    @AfterClass
    public static void stop() throws Exception {
        // Without close the server stays up in the test JVM after the class ends.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void pushableUsersAreThoseWithKeysForTheApplication() throws Exception {
        // Worker.open destroys any context left on this thread first, so each test works
        // regardless of run order.
        Worker.open("push", "app");
        INotificationService service = S2Util.getComponent(INotificationService.class);
        // Example: of 1, 2, 3, 4 and 6, only 1, 2 and 3 have keys with serviceName 'app'. Sets are
        // compared because order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)),
                new HashSet<>(service.getPushableUsers(Arrays.asList(1L, 2L, 3L, 4L, 6L))));
    }

    @Test
    public void queuedPushGoesToEveryDeviceOfTheUsers() throws Exception {
        Worker.open("push", "app");
        PushNotificationMessageDto message = new PushNotificationMessageDto();
        // Receiver 3's name holds double quotes to check JSON escaping. Receiver 4 has no key for
        // service 'app' and so receives nothing.
        message.setReceivers(Arrays.asList(receiver(1, "Taro"), receiver(2, "Jiro"), receiver(3, "\"Saburo\""), receiver(4, "Shiro")));
        message.setAPNSContent(Collections.<String, Object>singletonMap("aps",
                Collections.singletonMap("alert", "Hello %%name%%")));
        // %%name%% is filled per receiver from its placeholder map: "Hello %%name%%" becomes
        // "Hello Taro" for user 1.
        message.setGCMContent(gcm("Hello %%name%%"));
        enqueue(message);

        try (ServerProcess program = ServerProcess.start(settings)) {
            // get answers "code body", so a successful trigger starts with "200".
            assertTrue(program.get("/start/push/app/start-queue-worker").startsWith("200"));
            // The log line marks the end of the push job. Leaving the try closes the program, so
            // later tests start a fresh process.
            waitFor(() -> program.log().contains("destroy - ntf-push"), program);
        }
        // Each record is "deviceKey<TAB>payload". The Mac key takes the APNS path like iOS, and
        // the quoted name comes out as \"Saburo\" inside the JSON string.
        assertEquals(Arrays.asList(IOS_KEY + "\t{\"aps\":{\"alert\":\"Hello Taro\"}}",
                MAC_KEY + "\t{\"aps\":{\"alert\":\"Hello \\\"Saburo\\\"\"}}"), records("apns.txt", IOS_KEY, MAC_KEY));
        // GCM records are form-encoded: collapse_key from gcm(), then data.message with the
        // placeholder filled.
        assertEquals(Arrays.asList("g1\tcollapse_key=c&data.message=Hello Taro", "g2\tcollapse_key=c&data.message=Hello Jiro"),
                records("gcm.txt", "g1", "g2"));
    }

    @Test
    public void goneKeysAreRemovedUnknownDevicesSkippedAndFailuresRetried() throws Exception {
        // Written before the program starts; the test then expects gone5 to be tried three times
        // and its row to be deleted.
        Files.write(new File(standIn, "unregistered").toPath(), Arrays.asList("gone5"));
        Worker.open("push", "app");
        // The user-id overload takes an APNS map with no placeholders; it is recorded as given,
        // without an "aps" wrapper.
        enqueue(Arrays.asList(5L), Collections.<String, Object>singletonMap("alert", "hi"), gcm("hi"));

        try (ServerProcess program = ServerProcess.start(settings)) {
            // Same trigger as in the other test; the wait below counts gone5's attempts instead of
            // reading the log.
            assertTrue(program.get("/start/push/app/start-queue-worker").startsWith("200"));
            // a failed device is tried again after a pause, three times in all
            waitFor(() -> records("gcm.txt", "gone5").size() == 3, program);
        }
        // w5, the Windows device, appears in neither record file; g5 is recorded exactly once.
        assertEquals(Arrays.asList("g5\tcollapse_key=c&data.message=hi"), records("gcm.txt", "g5", "w5"));
        assertEquals(Arrays.asList(IOS_KEY_5 + "\t{\"alert\":\"hi\"}"), records("apns.txt", IOS_KEY_5, "w5"));
        // gone5's row is removed, while user 5's other three keys remain (four seeded minus one).
        assertEquals(0, count("SELECT COUNT(*) FROM push_slash.push_notification_key WHERE deviceKey = 'gone5'"));
        assertEquals(3, count("SELECT COUNT(*) FROM push_slash.push_notification_key WHERE userId = 5"));
        // The queue is emptied even though one device failed, so the retries happen inside the
        // same job.
        assertEquals(0, count("SELECT COUNT(*) FROM push_app._queue"));
    }

    /**
     * Builds a receiver whose only placeholder is "name", the key used by %%name%% in the message
     * texts.
     */
    private static PushNotificationMessageDto.Receiver receiver(long userId, String name) {
        PushNotificationMessageDto.Receiver receiver = new PushNotificationMessageDto.Receiver();
        receiver.setUserId(userId);
        receiver.setPlaceHolder(Collections.<String, Object>singletonMap("name", name));
        return receiver;
    }

    /**
     * Collapse key "c" is what the expected records show as collapse_key=c.
     */
    private static GCMContent gcm(String message) {
        GCMContent content = new GCMContent();
        content.setCollapseKey("c");
        content.setData(Collections.singletonMap("message", message));
        return content;
    }

    /** As a caller of the service: on the application's connection, then committed. */
    private static void enqueue(PushNotificationMessageDto message) throws Exception {
        // The commit matters because the program reads the queue from another process and would
        // not see an uncommitted row.
        IDatabaseService db = S2Util.getComponent(IDatabaseService.class);
        S2Util.<INotificationService>getComponent(INotificationService.class)
                .enqueuePushRequest(db.getShardForApplication(false).getConnection(), message);
        db.commit();
    }

    /**
     * Same as the message overload, for a plain list of user ids sent the same content.
     */
    private static void enqueue(List<Long> userIds, Map<String, Object> apns, GCMContent gcm) throws Exception {
        IDatabaseService db = S2Util.getComponent(IDatabaseService.class);
        S2Util.<INotificationService>getComponent(INotificationService.class)
                .enqueuePushRequest(db.getShardForApplication(false).getConnection(), userIds, apns, gcm);
        db.commit();
    }

    /** The stand-in's records of these device keys, sorted. */
    private static List<String> records(String file, String... keys) throws Exception {
        File records = new File(standIn, file);
        // A missing file means nothing has been pushed to that service yet, so the result is an
        // empty list rather than an error.
        List<String> lines = records.exists() ? Files.readAllLines(records.toPath()) : new ArrayList<String>();
        // The key is the text before the first tab, e.g. "g1" from "g1\tcollapse_key=c&…". Sorting
        // makes the result independent of delivery order.
        return lines.stream().filter(line -> Arrays.asList(keys).contains(line.split("\t")[0])).sorted()
                .collect(Collectors.toList());
    }

    /**
     * Polls every 200 ms for up to 60 s; on timeout the assertion fails with the program's log as
     * its message.
     */
    private static void waitFor(Callable<Boolean> condition, ServerProcess program) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue(program.log(), System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    /**
     * Runs on a connection with no database chosen, so statements name their tables as
     * database.table.
     */
    private static void sql(String sql) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * Returns the first column of the first row, as needed for a single COUNT(*).
     */
    private static long count(String sql) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Runs the JDK's own keytool with "-storetype PKCS12" appended to every command.
     */
    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-storetype", "PKCS12"));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so keytool cannot block on a full pipe; the
        // text becomes the failure message when the exit code is not 0.
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(out, 0, process.exitValue());
    }
}
