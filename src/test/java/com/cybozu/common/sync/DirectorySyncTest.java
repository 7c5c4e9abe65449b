/*
 * Runs directory sync end to end on the database of domain sync and application slash: changes are
 * enqueued through ISyncService, then run either by a queue worker in a separate server process or
 * one by one in-process through JobRunner, and the XML each target's script received is read back
 * from files under KEPT. Class setup writes blob.json for a local blob server and
 * middleware.properties with one script link per target, then stores a photo and a logo blob whose
 * keys the seeded rows use. Each test starts from a recreated database and an emptied KEPT, and
 * checks kept XML by XPath plus _dir_sync_result and _dir_sync_status rows.
 */
package com.cybozu.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.async.mq.QueueRecord;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.sync.db.ISyncDatabaseService;
import com.cybozu.common.sync.service.ISyncService;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import stubs.blob.BlobServer;

public class DirectorySyncTest {

    /**
     * Every helper switches to the database DOMAIN_APP, while the config directory is named after
     * DOMAIN alone.
     */
    private static final String DOMAIN = "sync";
    private static final String APP = "slash";
    /**
     * Used as parentOrg of organization 1 and as the titleId of the user's organization relation.
     */
    private static final long ROOT = 7532782697181632512L;
    private static final List<String> TARGETS = Arrays.asList("garoon", "varaha", "mailwise");
    /**
     * Holds the XML files a target's script received, each named with the target and a dash, plus
     * the exit file the failure tests write; SYNC_TARGET_DIR overrides the /tmp default.
     */
    private static final File KEPT = new File(System.getenv().getOrDefault("SYNC_TARGET_DIR", "/tmp/sync-target"), DOMAIN);

    /**
     * Started on port 0 so the system picks a free port, which getPort then supplies to blob.json.
     */
    private static BlobServer blobServer;
    /**
     * Blob keys of a 300x200 and a 400x300 PNG, written into the user and company rows by data().
     */
    private static String photo;
    private static String logo;

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare(DOMAIN, APP);
        File config = new File(Constants.CONFIG_ROOT_DIRECTORY, DOMAIN);
        blobServer = BlobServer.start(0, Files.createTempDirectory("sync-blobs").toFile());
        FileUtils.writeStringToFile(new File(config, "blob.json"),
                "{\"map\":{\"0\":[{\"host\":\"127.0.0.1\",\"port\":" + blobServer.getPort() + "}]}}", StandardCharsets.UTF_8);
        // each target's script: a link to the stand-in named after the target
        File scripts = Files.createTempDirectory("sync-scripts").toFile();
        StringBuilder properties = new StringBuilder();
        for (String target : TARGETS) {
            File link = new File(scripts, target);
            // The link target is made absolute because a relative symlink target resolves against
            // the temporary scripts directory, not the working directory.
            Files.createSymbolicLink(link.toPath(), new File("stubs/sync-target").getAbsoluteFile().toPath());
            properties.append("com.cybozu.common.directory.sync.script." + target + "=" + link + "\n");
        }
        // Overwrites the whole file, so only these three script properties are set.
        FileUtils.writeStringToFile(new File(config, "middleware.properties"), properties.toString(), StandardCharsets.UTF_8);

        Context context = Worker.open(DOMAIN, APP);
        try {
            IBlobService blobs = S2Util.getComponent(IBlobService.class);
            // The returned keys are only known at run time, which is why data() builds its SQL
            // from them.
            photo = blobs.put(new ByteArrayInputStream(png(300, 200)));
            logo = blobs.put(new ByteArrayInputStream(png(400, 300)));
        } finally {
            context.destroy();
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        blobServer.stop();
    }

    @Before
    public void data() throws Exception {
        // Recreating per test empties _queue, _dir_sync_result and _dir_sync_status, so counts and
        // results see only this test's work.
        Databases.recreate(DOMAIN + "_" + APP, "app", APP);
        // Seeds user 11 (taro) in organization 1, group 21 plus the removed group 22, custom item
        // 31 with a value, and the company name and logo JSON holding the logo key.
        exec("INSERT INTO available_services (service, max_user) VALUES ('office', 10), ('garoon', 10), ('mailwise', 10)",
                "INSERT INTO _dir_organization (id, code, name, parentOrg, hpath, depth, sortOrder) VALUES (1, 'sales', '営業部', " + ROOT + ", '/1/', 1, 1)",
                "INSERT INTO _dir_user (id, code, name, photo, localNameLocale, localName, sortOrder) VALUES (11, 'taro', '山田太郎', '" + photo + "', 'en', 'Taro Yamada', 1)",
                "INSERT INTO _dir_available_user (userId, service) VALUES (11, 'office'), (11, 'garoon'), (11, 'mailwise')",
                "INSERT INTO _dir_org_user_relation (organizationId, userId, titleId) VALUES (1, 11, " + ROOT + ")",
                "INSERT INTO _dir_group (id, code, name, type, removed, sortOrder) VALUES (21, 'team', 'チーム', FALSE, FALSE, 1), (22, 'old', '旧グループ', FALSE, TRUE, 2)",
                "INSERT INTO _dir_group_user_relation (groupId, userId) VALUES (21, 11)",
                "INSERT INTO custom_item (id, code, name, type) VALUES (31, 'hobby', '趣味', 'SINGLE_LINE_TEXT')",
                "INSERT INTO custom_item_value (userId, itemId, value) VALUES (11, 31, '囲碁')",
                "INSERT INTO system_settings (name, value) VALUES ('com.cybozu.slash.companyName', '株式会社見本'), ('com.cybozu.slash.companyLogo', '{\"blobKey\":\"" + logo + "\"}')");
        // Drops files and any exit file left by an earlier test, so kept() starts at zero and no
        // old exit code applies.
        FileUtils.deleteDirectory(KEPT);
    }

    @Test
    public void changesReachEachTargetThroughTheQueueWorker() throws Exception {
        // The nine calls together leave nine dir-sync-worker rows, checked below before the worker
        // starts.
        enqueue((sync, conn) -> {
            sync.enqueueAddUser(conn, "taro", 11L);
            sync.enqueueUpdateOrganization(conn, 1, 11L);
            sync.enqueueDeleteGroup(conn, 22, 11L);
            sync.enqueueUpdateUserOrganizations(conn, 11, 11L);
            sync.enqueueUpdateGroupUsers(conn, 21, 11L);
            sync.enqueueUpdateOrganizationOrder(conn, Arrays.asList(1L), 11L);
            sync.enqueueUpdateGroupOrder(conn, Arrays.asList(21L), 11L);
            Company company = new Company();
            company.setName("株式会社見本");
            company.setLogoBlobId(logo);
            sync.enqueueUpdateCompany(conn, company, 11L);
            sync.enqueueUpdateCustomItems(conn, 11L);
        });
        assertEquals(9, queued());

        // The worker runs with US-ASCII as platform charset, so intact Japanese names show the XML
        // encoding does not follow the platform default.
        runQueueWorker();
        // each change reaches the targets that take it, its Japanese names intact
        for (String target : TARGETS) {
            assertEquals(target, "山田太郎", first(target, "//userData/user[@id='11']/@name"));
            assertEquals(target, "営業部", first(target, "//organizationData/organization[@id='1']/@name"));
            assertEquals(target, "1", first(target, "//userOrganizationRelation/relation[@userId='11']/organizationTitle/@organizationId"));
            assertEquals(target, "1", first(target, "//organizationSortOrder/sortOrder[@entityId='1']/@order"));
        }
        assertEquals("22", first("garoon", "//groupData/removeGroupId"));
        assertEquals("11", first("garoon", "//groupUserRelation/relation[@groupId='21']/userId"));
        assertEquals("1", first("garoon", "//groupSortOrder/sortOrder[@entityId='21']/@order"));
        assertEquals("趣味", first("garoon", "//customItems/customItem[@id='31']/@name"));
        assertEquals("囲碁", first("garoon", "//userData/user/customItemValues/customItemValue[@itemId='31']/@value"));
        // first returns empty when no kept file has a non-empty value, so no garoon XML carried a
        // company name.
        assertEquals("", first("garoon", "//companyData/name"));
        // garoon and mailwise take the photo's blob id, varaha the photo itself, resized to 128
        assertEquals(photo, first("garoon", "//userData/user/photo/blobId"));
        assertEquals("", first("mailwise", "//userData/user/photo/content"));
        // The 300x200 photo scaled to width 128 gives 200*128/300 = 85.3, kept as 85; the 400x300
        // logo at width 256 gives 300*256/400 = 192.
        assertEquals("128x85", size(first("varaha", "//userData/user/photo/content")));
        // varaha and mailwise take the company and its logo, resized to 256
        for (String target : Arrays.asList("varaha", "mailwise")) {
            assertEquals(target, "株式会社見本", first(target, "//companyData/name"));
            assertEquals(target, "256x192", size(first(target, "//companyData/logo/content")));
        }
    }

    @Test
    public void fullSyncStreamsTheDirectoryAndClearsItsFlag() throws Exception {
        enqueue((sync, conn) -> sync.enqueueFullSync(conn, 11L));
        // The flag is already set when the full sync is enqueued, before any worker runs; the
        // worker clears it.
        assertEquals("true", status("attempt_full_sync"));

        runQueueWorker();
        for (String target : TARGETS) {
            // One kept file per target: the full sync reached each as a single XML.
            assertEquals(target, 1, kept(target).size());
            assertEquals(target, "true", first(target, "/syncData/@fullsync"));
            assertEquals(target, "山田太郎", first(target, "//userData/user[@id='11']/@name"));
            assertEquals(target, "営業部", first(target, "//organizationData/organization[@id='1']/@name"));
        }
        assertEquals("チーム", first("garoon", "//groupData/group[@id='21']/@name"));
        assertEquals("22", first("garoon", "//groupData/removeGroupId"));
        assertEquals("株式会社見本", first("varaha", "//companyData/name"));
        assertEquals("false", status("attempt_full_sync"));
    }

    @Test
    public void generateXMLWritesTheFullSyncOfTheTarget() throws Exception {
        File output = File.createTempFile("sync-", ".xml");
        // Exit code 0, and the output file, created empty here, now holds garoon's full-sync XML.
        assertEquals(0, runMain("dir-sync-generate-xml", "garoon", output));
        Document xml = parse(FileUtils.readFileToString(output, StandardCharsets.UTF_8));
        assertEquals("true", xpath(xml, "/syncData/@fullsync"));
        assertEquals("山田太郎", xpath(xml, "//userData/user[@id='11']/@name"));
        assertEquals("チーム", xpath(xml, "//groupData/group[@id='21']/@name"));
    }

    @Test
    public void generateCodeIdMapWritesTheMapOfTheTarget() throws Exception {
        File output = File.createTempFile("sync-", ".xml");
        assertEquals(0, runMain("dir-sync-generate-code-id-map", "garoon", output));
        Document xml = parse(FileUtils.readFileToString(output, StandardCharsets.UTF_8));
        // Each entity kind has its own code-to-id map, matching the seeded rows: taro 11, sales 1,
        // team 21, hobby 31.
        assertEquals("11", xpath(xml, "//userCodeIdMap/entity[@code='taro']/@id"));
        assertEquals("1", xpath(xml, "//organizationCodeIdMap/entity[@code='sales']/@id"));
        assertEquals("21", xpath(xml, "//groupCodeIdMap/entity[@code='team']/@id"));
        assertEquals("31", xpath(xml, "//customItemCodeIdMap/entity[@code='hobby']/@id"));
    }

    @Test
    public void recoverableExitIsRetriedAndRecorded() throws Exception {
        exec("DELETE FROM available_services WHERE service = 'mailwise'");
        long qid = enqueue((sync, conn) -> sync.enqueueUpdateOrganization(conn, 1, 11L));
        // The script exits with the number in this file, as the recorded message shows; exit 1 is
        // treated as recoverable and retried.
        FileUtils.writeStringToFile(new File(KEPT, "exit"), "1\n", StandardCharsets.UTF_8);
        runQueued();
        // varaha, the first target, failed once and took the change on the next attempt
        assertEquals("RECOVERABLE UPDATE ORGANIZATION VARAHA SYNC00002 1", result(qid));
        assertTrue(query("SELECT errorMessage FROM _dir_sync_result").contains("exit 1 as asked"));
        // Two files: the XML of the failed attempt is kept as well as that of the retry.
        assertEquals(2, kept("varaha").size());
        assertEquals("営業部", first("garoon", "//organizationData/organization[@id='1']/@name"));
        // a target without its available_services row gets nothing
        assertEquals(0, kept("mailwise").size());
    }

    @Test
    public void fatalExitSkipsLaterChangesUntilAFullSync() throws Exception {
        long fatal = enqueue((sync, conn) -> sync.enqueueUpdateOrganization(conn, 1, 11L));
        // Exit 2 instead records the change as fatal, sets fatal_error_sync, and garoon receives
        // nothing.
        FileUtils.writeStringToFile(new File(KEPT, "exit"), "2\n", StandardCharsets.UTF_8);
        runQueued();
        assertEquals("FATAL UPDATE ORGANIZATION VARAHA SYNC00001 1", result(fatal));
        assertEquals("true", status("fatal_error_sync"));
        assertEquals(0, kept("garoon").size());

        // While fatal_error_sync is set, a later change is only recorded as skipped, not sent.
        long skipped = enqueue((sync, conn) -> sync.enqueueUpdateGroup(conn, 21, 11L));
        runQueued();
        assertEquals("SKIP UPDATE GROUP 1", result(skipped));
        assertEquals(0, kept("garoon").size());

        // A full sync clears the flag and sends garoon full-sync XML again.
        enqueue((sync, conn) -> sync.enqueueFullSync(conn, 11L));
        runQueued();
        assertEquals("false", status("fatal_error_sync"));
        assertEquals("true", first("garoon", "/syncData/@fullsync"));

        long after = enqueue((sync, conn) -> sync.enqueueUpdateGroup(conn, 21, 11L));
        runQueued();
        // A change that went through leaves no result row, so result gives null; garoon now has
        // the full sync and this update.
        assertEquals(null, result(after));
        assertEquals(2, kept("garoon").size());
    }

    /**
     * Fails by the 30-second timeout if run blocks, as a child does once it fills an output pipe
     * that nobody reads.
     */
    @Test(timeout = 30000)
    public void aScriptThatWritesMuchToItsOutputStillEnds() throws Exception {
        File script = File.createTempFile("noisy-target", ".sh");
        // takes the XML, then writes more to its standard output than a pipe holds
        FileUtils.writeStringToFile(script, "#!/bin/sh\ncat > /dev/null\nhead -c 1000000 /dev/zero\n", StandardCharsets.UTF_8);
        // Temporary files lack execute permission, so the script could not be started without
        // this.
        script.setExecutable(true);
        Context context = Worker.open(DOMAIN, APP);
        try {
            // Points garoon's script property, on this context's properties, at the noisy script
            // instead of the link from prepare.
            context.getProperties().setProperty(SyncTarget.GAROON_SCRIPT_PATH_KEY, script.getPath());
            new SyncScriptRunner(SyncTarget.GAROON).run("<syncData/>");
        } finally {
            context.destroy();
            script.delete();
        }
    }

    /**
     * Lets each test pass its enqueue calls as a lambda that may throw.
     */
    private interface Change {
        void enqueue(ISyncService sync, Connection conn) throws Exception;
    }

    /**
     * Enqueues a change through the sync service, as the directory does, on the slash database.
     *
     * @return the id of the queued message
     */
    private static long enqueue(Change change) throws Exception {
        Context context = Worker.open(DOMAIN, APP);
        try {
            Connection conn = S2Util.getComponent(ISyncDatabaseService.class).getConnection();
            change.enqueue(S2Util.getComponent(ISyncService.class), conn);
            // Committed before the context is destroyed, so the queued rows are visible on the
            // separate connection query opens.
            conn.commit();
        } finally {
            context.destroy();
        }
        // MAX(id) is the newest row, so after several calls only the last message's id comes back.
        return Long.parseLong(query("SELECT MAX(id) FROM _queue"));
    }

    /**
     * Runs the queued sync messages in order, each as the queue worker runs it (a JobRunner over
     * the job of its name), then takes them out of the queue.
     */
    private static void runQueued() throws Exception {
        // All rows are read and the connection closed before any job runs, so jobs run in id order
        // without holding the result set open.
        List<QueueRecord> records = new ArrayList<>();
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            // Every helper issues USE first so its statements run against DOMAIN_APP.
            st.execute("USE `" + DOMAIN + "_" + APP + "`");
            try (ResultSet rs = st.executeQuery("SELECT id, message FROM _queue WHERE jobName = 'dir-sync-worker' ORDER BY id")) {
                while (rs.next()) {
                    records.add(QueueRecord.newBuilder("dir-sync-worker").setId(rs.getLong(1)).setMessage(rs.getString(2)).build());
                }
            }
        }
        for (QueueRecord record : records) {
            Context context = Worker.open(DOMAIN, APP);
            try {
                // Each message runs in a fresh worker context through a JobRunner built from its
                // record, as the queue worker runs it.
                new JobRunner(new JobFactoryImpl(record)).call();
            } finally {
                context.destroy();
            }
            // Deleted only after the job returns; an exception leaves the row and ends the loop.
            exec("DELETE FROM _queue WHERE id = " + record.getId());
        }
    }

    private static String result(long qid) throws Exception {
        // CONCAT_WS joins with spaces and skips NULL columns, giving strings such as 'SKIP UPDATE
        // GROUP 1'; no row for the qid gives null.
        return query("SELECT CONCAT_WS(' ', type, operation, operand, errorTarget, errorCode, numAttempts)"
                + " FROM _dir_sync_result WHERE qid = " + qid);
    }

    /**
     * Starts the program and its queue worker for the domain, until the sync queue is empty.
     */
    private static void runQueueWorker() throws Exception {
        // as on a machine whose locale is POSIX, where the platform charset is ASCII
        try (ServerProcess server = ServerProcess.start(Collections.singletonList("file.encoding=US-ASCII"))) {
            // Startup counts as successful when the response text begins with 200.
            assertTrue(server.get("/start/" + DOMAIN + "/" + APP + "/start-queue-worker").startsWith("200"));
            // Polls every 200 ms for up to 60 s; if rows remain, the server log becomes the
            // failure message.
            long deadline = System.currentTimeMillis() + 60000;
            while (queued() > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            assertEquals(server.log(), 0, queued());
        }
    }

    /**
     * Runs `Main job` for the target and the output file; returns its exit code.
     */
    private static int runMain(String job, String target, File output) throws Exception {
        Process process = ServerProcess.run(Arrays.asList("common.domainId=" + DOMAIN, "common.applicationName=" + APP,
                "file.encoding=US-ASCII", "common.directory.sync.target=" + target,
                "common.directory.sync.output=" + output), job);
        // Standard output is read to the end before waiting, so the child cannot stall on a full
        // pipe; the text is the message if it does not exit within 60 s.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out, process.waitFor(60, TimeUnit.SECONDS));
        // Reached only after waitFor returned true, so the process has ended and exitValue does
        // not throw.
        return process.exitValue();
    }

    /**
     * @return the first non-empty value of the XPath in the XML the target's script was given
     */
    private static String first(String target, String path) throws Exception {
        // Files are scanned in name order and the first non-empty trimmed value wins; no files or
        // no match gives an empty string.
        for (String xml : kept(target)) {
            String value = xpath(parse(xml), path);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    private static String xpath(Document xml, String path) throws Exception {
        // evaluate returns the string value of the first matching node, or empty when nothing
        // matches; trim drops whitespace around element text.
        return XPathFactory.newInstance().newXPath().evaluate(path, xml).trim();
    }

    /**
     * @return "WxH" of a base64 image
     */
    private static String size(String base64) throws Exception {
        // The MIME decoder also accepts base64 broken into lines.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        return image.getWidth() + "x" + image.getHeight();
    }

    private static String status(String key) throws Exception {
        // Gives null when the key has no row.
        return query("SELECT value FROM _dir_sync_status WHERE `key` = '" + key + "'");
    }

    private static String query(String sql) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            st.execute("USE `" + DOMAIN + "_" + APP + "`");
            try (ResultSet rs = st.executeQuery(sql)) {
                // Only the first column of the first row is read; an empty result gives null.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static List<String> kept(String target) throws Exception {
        List<String> xmls = new ArrayList<>();
        // listFiles returns null when KEPT does not exist, as after data() deletes it, which
        // leaves the list empty.
        File[] files = KEPT.listFiles((dir, name) -> name.startsWith(target + "-"));
        if (files != null) {
            // Sorting orders files by name, the order first relies on.
            Arrays.sort(files);
            for (File file : files) {
                xmls.add(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            }
        }
        return xmls;
    }

    private static int queued() throws Exception {
        // Counts only dir-sync-worker rows, the ones runQueueWorker waits to drain.
        return Integer.parseInt(query("SELECT COUNT(*) FROM _queue WHERE jobName = 'dir-sync-worker'"));
    }

    private static void exec(String... sqls) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            st.execute("USE `" + DOMAIN + "_" + APP + "`");
            for (String sql : sqls) {
                // Statements run in order on one connection; the first failure stops the rest.
                st.execute(sql);
            }
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        // A new TYPE_INT_RGB image is all black; only its width and height matter to the resize
        // checks.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
