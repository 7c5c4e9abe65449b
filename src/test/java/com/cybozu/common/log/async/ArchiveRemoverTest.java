/*
 * Tests the archive-remover job on the slash database of the "audit" domain: it removes audit log
 * archives past the retention period, temporary blobs past an age cutoff and old failed queue
 * rows, and deletes or queues removal of the matching blobs. The class starts a local blob server
 * on a temp directory once and writes the domain's blob.json to its port. Each test opens a worker
 * context and resets archive info and system settings, leaving only the audit licence switched on.
 * Helpers read and write rows with plain JDBC through Databases.connect, outside the job's own
 * connections, using schema-qualified table names.
 */
package com.cybozu.common.log.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.blob.BlobUtil;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.log.util.AuditLogUtil;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.blob.BlobServer;

/**
 * archive-remover on the slash database of the domain (the application "slash"), with blobs on
 * the blob server stand-in.
 */
public class ArchiveRemoverTest {

    private static final String DOMAIN = "audit";
    /**
     * Schema prefix for qualified names, giving for example "audit_slash._queue".
     */
    private static final String SLASH = DOMAIN + "_slash.";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static File work;
    private static BlobServer blobServer;

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare(DOMAIN, "slash");
        work = Files.createTempDirectory("archive-remover-test").toFile();
        // Port 0 lets the server pick a free port, which blob.json then records, so the file can
        // only be written after start.
        blobServer = BlobServer.start(0, work);
        FileUtils.writeStringToFile(new File(Constants.CONFIG_ROOT_DIRECTORY, DOMAIN + "/blob.json"),
                "{\"map\":{\"0\":[{\"host\":\"127.0.0.1\",\"port\":" + blobServer.getPort() + "}]}}", "UTF-8");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The contexts opened in open are not destroyed per test; the one still current is
        // destroyed here if it exists.
        if (Contexts.exists()) {
            Contexts.currentContext().destroy();
        }
        blobServer.stop();
        FileUtils.deleteQuietly(work);
    }

    @Before
    public void open() throws Exception {
        Worker.open(DOMAIN, "slash");
        // With settings cleared and only the licence key put back, each test sets its own
        // retention period or relies on the default when none is set.
        update("DELETE FROM " + SLASH + "_audit_log_archive_info");
        update("DELETE FROM " + SLASH + "system_settings");
        update("INSERT INTO " + SLASH + "system_settings (name, value) VALUES (?, 'true')", AuditLogUtil.AUDITLOG_LICENSE_KEY);
    }

    @Test
    public void queueWorkerRunsArchiveRemover() throws Exception {
        IBlobService blobs = S2Util.getComponent(IBlobService.class);
        String oldArchive = blobs.put(new ByteArrayInputStream("old".getBytes()));
        String newArchive = blobs.put(new ByteArrayInputStream("new".getBytes()));
        String staleTemp = blobs.put(new ByteArrayInputStream("stale".getBytes()));
        String freshTemp = blobs.put(new ByteArrayInputStream("fresh".getBytes()));
        // A one-year period makes the two-year-old archive removable while today's stays.
        period("1");
        archive("SUBDATE(UTC_DATE(), INTERVAL 2 YEAR)", oldArchive);
        archive("UTC_DATE()", newArchive);
        long now = System.currentTimeMillis();
        // Temporary blobs 4 and 2 days old: only the 4-day one is expected to go, so the cutoff
        // lies between them.
        update("INSERT INTO " + SLASH + "temporary_stored_blob (blobKey, date) VALUES (?, ?), (?, ?)",
                staleTemp, new Timestamp(now - 4 * DAY), freshTemp, new Timestamp(now - 2 * DAY));
        // eleven failed mails (the ten newest stay), and HTTP jobs failed 31 and 29 days ago
        for (int i = 1; i <= 11; i++) {
            // Row i fails i minutes ago, so id 11 is the oldest mail failure and the only
            // mailSender row expected to go.
            failed(i, "mailSender", now - i * 60000L);
        }
        // The 31-day-old HTTP failure (id 12) is expected to go and the 29-day-old one (id 13) to
        // stay.
        failed(12, "httpJob", now - 31 * DAY);
        failed(13, "httpJob", now - 29 * DAY);

        // The job is queued on an auto-commit connection so its row is committed before the
        // separate server process reads the queue.
        try (Connection conn = S2Util.<IDatabaseService>getComponent(IDatabaseService.class)
                .getShardForApplication(false).getConnection()) {
            conn.setAutoCommit(true);
            S2Util.<QueueService>getComponent(QueueService.class).enqueue(conn, "{}", "archive-remover");
        }
        // A separate server process is asked to start its queue worker; the loop polls every 200
        // ms until the queue is empty and the old archive's blob is gone, failing with the server
        // log after 30 s.
        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            assertTrue(server.get("/start/" + DOMAIN + "/slash/start-queue-worker").startsWith("200"));
            long deadline = System.currentTimeMillis() + 30000;
            while (!strings("SELECT jobName FROM " + SLASH + "_queue").isEmpty() || blobs.get(oldArchive).exists()) {
                assertTrue(server.log(), System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            }
        }
        // Only the new archive and the fresh temporary blob remain, and the failed queue keeps
        // mail rows 1 to 10 and HTTP row 13.
        assertEquals(Arrays.asList(newArchive), strings("SELECT blobId FROM " + SLASH + "_audit_log_archive_info"));
        assertEquals(Arrays.asList(freshTemp), strings("SELECT blobKey FROM " + SLASH + "temporary_stored_blob"));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "13"),
                strings("SELECT queueId FROM " + SLASH + "_failed_queue ORDER BY queueId"));
        assertFalse(blobs.get(staleTemp).exists());
        assertTrue(blobs.get(newArchive).exists());
        assertTrue(blobs.get(freshTemp).exists());
    }

    @Test
    public void retentionPeriodInYearsKeepsItsLastDay() throws Exception {
        // Boundary check: with two years, the archive dated exactly two years back stays and the
        // one a day older goes.
        period("2");
        archive("SUBDATE(UTC_DATE(), INTERVAL 2 YEAR)", "kept");
        archive("SUBDATE(SUBDATE(UTC_DATE(), INTERVAL 2 YEAR), 1)", "removed");
        run();
        assertEquals(Arrays.asList("kept"), strings("SELECT blobId FROM " + SLASH + "_audit_log_archive_info"));

        // unset: three years
        update("DELETE FROM " + SLASH + "system_settings WHERE name = ?", AuditLogUtil.AUDITLOG_LOG_RETENTION_PERIOD_KEY);
        // With no period row the same exact-day boundary applies at three years, and the earlier
        // "kept" row survives this run too.
        archive("SUBDATE(UTC_DATE(), INTERVAL 3 YEAR)", "kept3");
        archive("SUBDATE(SUBDATE(UTC_DATE(), INTERVAL 3 YEAR), 1)", "removed3");
        run();
        assertEquals(Arrays.asList("kept", "kept3"), strings("SELECT blobId FROM " + SLASH + "_audit_log_archive_info ORDER BY blobId"));

        // without the audit licence nothing older than today is kept
        update("UPDATE " + SLASH + "system_settings SET value = 'false' WHERE name = ?", AuditLogUtil.AUDITLOG_LICENSE_KEY);
        // With the licence value set to false, today's partition survives and yesterday's is
        // removed.
        archive("UTC_DATE()", "today");
        archive("SUBDATE(UTC_DATE(), 1)", "yesterday");
        run();
        assertEquals(Arrays.asList("today"), strings("SELECT blobId FROM " + SLASH + "_audit_log_archive_info"));

        // temporary blobs: more stale rows than the DAO deletes in one call all go, each blob's removal queued
        update("DELETE FROM " + SLASH + "_queue");
        // Every row gets the same age, 4 days, past the cutoff seen in the queue test.
        Timestamp stale = new Timestamp(System.currentTimeMillis() - 4 * DAY);
        // Each of the 105 rows gets a newly generated blob id, so each deletion queues its own
        // blob-remover job.
        for (int i = 0; i < 105; i++) {
            update("INSERT INTO " + SLASH + "temporary_stored_blob (blobKey, date) VALUES (?, ?)", BlobUtil.generateBlobId(), stale);
        }
        run();
        assertEquals(Collections.emptyList(), strings("SELECT blobKey FROM " + SLASH + "temporary_stored_blob"));
        // One blob-remover job per deleted row gives 105; the queue was emptied first so only this
        // run's jobs are counted.
        assertEquals(105, strings("SELECT jobName FROM " + SLASH + "_queue WHERE jobName = 'blob-remover'").size());
        // Leaves no blob-remover jobs queued for blob ids that were never stored.
        update("DELETE FROM " + SLASH + "_queue");
    }

    /** Runs the job in this context, as `Main archive-remover` does. */
    private static void run() throws Exception {
        // JobRunner.call runs the job synchronously in the current worker context, unlike the
        // queue test, which goes through a server process.
        new JobRunner(new JobFactoryImpl("archive-remover")).call();
    }

    /**
     * The retention period is stored as text holding a number of years.
     */
    private static void period(String years) throws Exception {
        update("INSERT INTO " + SLASH + "system_settings (name, value) VALUES (?, ?)",
                AuditLogUtil.AUDITLOG_LOG_RETENTION_PERIOD_KEY, years);
    }

    /**
     * dateExpression is spliced into the SQL so the database's own UTC_DATE sets the partition
     * date; only the blob id is bound as a parameter.
     */
    private static void archive(String dateExpression, String blobId) throws Exception {
        update("INSERT INTO " + SLASH + "_audit_log_archive_info (partitionDate, size, blobId, format) VALUES ("
                + dateExpression + ", 3, ?, 'XLSX')", blobId);
    }

    /**
     * appName is fixed to 'app'; ctime sets how old the failure is.
     */
    private static void failed(long queueId, String jobName, long ctime) throws Exception {
        update("INSERT INTO " + SLASH + "_failed_queue (appName, queueId, jobName, ctime) VALUES ('app', ?, ?, ?)",
                queueId, jobName, new Timestamp(ctime));
    }

    /**
     * Binds params in order to positions 1 to n and runs the update on a connection of its own.
     */
    private static void update(String sql, Object... params) throws Exception {
        try (Connection conn = Databases.connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Collects the first column of every row as strings in the order the query returns them; no
     * rows give an empty list.
     */
    private static List<String> strings(String sql) throws Exception {
        List<String> list = new ArrayList<>();
        try (Connection conn = Databases.connect(); PreparedStatement ps = conn.prepareStatement(sql);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        }
        return list;
    }
}
