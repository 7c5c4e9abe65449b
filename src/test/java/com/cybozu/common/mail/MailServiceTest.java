/*
 * Sends mails end to end: IMailService.sendMail validates a mail and writes a mailSender job to
 * the domain's app _queue, and a queue worker run in its own context delivers it over SMTP to an
 * in-process GreenMail server, whose received messages the tests inspect. Class setup creates a
 * domain under a random name with app and slash databases, a local blob server that blob.json
 * points to, and GreenMail with SMTP and POP3 on free ports; teardown removes all of these,
 * including both databases. Before each test the mailboxes and queue are emptied and a worker
 * context is opened, and after each that context is destroyed. The tests cover plain and HTML
 * mail, attachments, oversized mails held as blobs, POP before SMTP with login, refusal of invalid
 * mails and blacklisted SMTP hosts.
 */
package com.cybozu.common.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.async.AsynchronousJobRunner;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.core.Constants;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.mail.factory.MailServiceFactory;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.arnx.jsonic.JSON;
import stubs.blob.BlobServer;

/**
 * Mails go through IMailService, the queue and the queue worker to GreenMail (SMTP and POP3 on
 * 127.0.0.1).
 */
public class MailServiceTest {

    /**
     * A name of this run: every checkout's copy of this test uses the same MariaDB, and a queue
     * worker takes every row of its domain's _queue, so two runs under one name took, sent twice or
     * failed each other's mails (and deleted each other's _failed_queue rows).
     */
    private static final String DOMAIN = "mail" + RandomStringUtils.randomAlphanumeric(8).toLowerCase();

    /**
     * The app database's queue, where sendMail writes its jobs.
     */
    private static final String QUEUE = DOMAIN + "_app._queue";

    /**
     * Failed jobs are recorded in the slash database, not the app one.
     */
    private static final String FAILED_QUEUE = DOMAIN + "_slash._failed_queue";

    private static GreenMail greenMail;

    private static File blobStore;

    private static BlobServer blobServer;

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare(DOMAIN, "app", "slash");
        blobStore = Files.createTempDirectory("mail-blobs").toFile();
        blobServer = BlobServer.start(0, blobStore);
        // The blob server takes a free port, and blob.json maps to it so blob attachments and
        // oversized mails are stored on this server.
        FileUtils.writeStringToFile(new File(new File(Constants.CONFIG_ROOT_DIRECTORY, DOMAIN), "blob.json"),
                "{\"map\":{\"0\":[{\"host\":\"127.0.0.1\",\"port\":" + blobServer.getPort() + "}]}}", "UTF-8");
        // authentication disabled: a login creates its user, which shows that the login was made
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort() })
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        // dynamicPort makes each ServerSetup take a free port, read back later through getSmtp and
        // getPop3.
        greenMail.start();
        // POP before SMTP connects to the POP3 port of JavaMail's session, 110 unless set
        System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Clears the POP3 port before stopping GreenMail so nothing later in the JVM uses it.
        System.clearProperty("mail.pop3.port");
        greenMail.stop();
        blobServer.stop();
        FileUtils.deleteQuietly(blobStore);
        // Each run creates databases and a config directory under its own random name, so they are
        // removed here rather than reused.
        FileUtils.deleteQuietly(new File(Constants.CONFIG_ROOT_DIRECTORY, DOMAIN));
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS `" + DOMAIN + "_app`");
            st.execute("DROP DATABASE IF EXISTS `" + DOMAIN + "_slash`");
        }
    }

    @Before
    public void open() throws Exception {
        // Otherwise mail from an earlier test would be counted by getReceivedMessages.
        greenMail.purgeEmailFromAllMailboxes();
        // a mail that a failed test left queued is not sent here (10.1.2.3 without the SOCKS settings)
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            st.execute("DELETE FROM " + QUEUE);
        }
        // The context opened here is the one that S2Util lookups and send use; close destroys it.
        Worker.open(DOMAIN, "app");
    }

    @After
    public void close() {
        Contexts.currentContext().destroy();
    }

    @Test
    public void plainTextMailIsQueuedAndSent() throws Exception {
        PlainTextMail mail = newMail(new PlainTextMail());
        mail.addCcAddress(MailUtil.buildAddress("cc@example.com"));
        mail.setSubject("会議のお知らせ");
        mail.setMessage("明日の会議は10時からです。\nよろしくお願いします。");
        // UTF-8 carries the Japanese subject and body, which must arrive unchanged.
        mail.setCharset("UTF-8");

        // Sending only queues one mailSender row; delivery happens in runQueueWorker.
        send(mail, new Server());
        assertEquals(1, count("SELECT COUNT(*) FROM " + QUEUE + " WHERE jobName = 'mailSender'"));
        runQueueWorker();

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length); // one copy for To, one for Cc
        // Both delivered copies carry the same headers, so checking the first one covers the To
        // and Cc recipients.
        MimeMessage m = received[0];
        InternetAddress from = (InternetAddress) m.getFrom()[0];
        assertEquals("from@example.com", from.getAddress());
        assertEquals("山田 太郎", from.getPersonal());
        assertEquals("to@example.com", ((InternetAddress) m.getRecipients(MimeMessage.RecipientType.TO)[0]).getAddress());
        assertEquals("cc@example.com", ((InternetAddress) m.getRecipients(MimeMessage.RecipientType.CC)[0]).getAddress());
        assertEquals("会議のお知らせ", m.getSubject());
        // Delivered text has CRLF line ends, so they are turned back into LF, and trim drops a
        // trailing line end, before comparing.
        assertEquals("明日の会議は10時からです。\nよろしくお願いします。", ((String) m.getContent()).replace("\r\n", "\n").trim());
        // An empty queue shows the worker removed the job after sending.
        assertEquals(0, count("SELECT COUNT(*) FROM " + QUEUE));
    }

    @Test
    public void htmlMailWithAttachmentsArrivesWithItsParts() throws Exception {
        HtmlMail mail = newMail(new HtmlMail());
        mail.setSubject("添付");
        mail.setHtmlMsg("<p>資料を<b>添付</b>します。</p>");
        mail.setTextMsg("資料を添付します。");
        mail.setCharset("UTF-8");
        // Bytes 0 and 0xff check that binary content survives the attachment encoding.
        byte[] bytes = { 0, 1, 2, (byte) 0xff };
        mail.addAttachment(new ByteArrayAttachment(bytes, "資料.bin"));
        // This attachment is referenced by blob id, so the worker has to fetch its content from
        // the blob server when it builds the message.
        String blobId = S2Util.getComponent(IBlobService.class).put(
                new ByteArrayInputStream("blob の中身".getBytes(StandardCharsets.UTF_8)));
        mail.addAttachment(new BlobAttachment(blobId, "blob.txt"));

        send(mail, new Server());
        runQueueWorker();

        MimeMessage m = greenMail.getReceivedMessages()[0];
        Multipart parts = (Multipart) m.getContent();
        // The raw body serves as the failure message of the later asserts.
        String html = GreenMailUtil.getBody(m);
        assertTrue(html, m.getContentType().startsWith("multipart/"));
        assertTrue(contains(parts, "<p>資料を<b>添付</b>します。</p>"));
        assertTrue(contains(parts, "資料を添付します。"));
        // findAttachment decodes the MIME-encoded file name, so the Japanese name matches.
        Part attachment = findAttachment(parts, "資料.bin");
        assertNotNull(html, attachment);
        assertArrayEquals(bytes, IOUtils.toByteArray(attachment.getInputStream()));
        attachment = findAttachment(parts, "blob.txt");
        assertNotNull(html, attachment);
        assertEquals("blob の中身", IOUtils.toString(attachment.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void mailOverTheQueueLimitGoesThroughABlob() throws Exception {
        PlainTextMail mail = newMail(new PlainTextMail());
        mail.setSubject("大きなメール");
        // 17 MB of UTF-8 in the JSON, over the 16 MB (MEDIUMTEXT) the queue holds
        mail.setMessage(StringUtils.repeat("あいうえおかきくけこ\n", 570000));
        mail.setCharset("UTF-8");

        send(mail, new Server());
        String blobId;
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT message FROM " + QUEUE)) {
            assertTrue(rs.next());
            // For an oversized mail the queue message is JSON whose "blob" key holds the id of the
            // blob with the mail.
            blobId = (String) ((Map<?, ?>) JSON.decode(rs.getString(1))).get("blob");
        }
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        // The blob exists once the mail is queued and must be gone after delivery, so the worker
        // deletes it after sending.
        assertTrue(blobService.get(blobId).exists());
        runQueueWorker();

        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertEquals("大きなメール", m.getSubject());
        // No trim here: the whole body, final newline included, must arrive intact.
        assertEquals(mail.getMessage(), ((String) m.getContent()).replace("\r\n", "\n"));
        assertFalse(blobService.get(blobId).exists());
    }

    @Test
    public void popBeforeSmtpAndSmtpAuthenticationLogIn() throws Exception {
        // A username and password make the worker log in over SMTP, and popBeforeSmtp makes it log
        // in over POP3 before sending.
        Server server = new Server();
        server.username = "smtp-user";
        server.password = "smtp-secret";
        server.popBeforeSmtp = new PopBeforeSmtp();
        // Only the host is set; the POP3 port comes from the mail.pop3.port property set in
        // prepare.
        server.popBeforeSmtp.setHost("127.0.0.1");
        server.popBeforeSmtp.setUsername("pop-user");
        server.popBeforeSmtp.setPassword("pop-secret");
        PlainTextMail mail = newMail(new PlainTextMail());
        mail.setSubject("pop");
        mail.setMessage("body");

        send(mail, server);
        runQueueWorker();

        assertEquals(1, greenMail.getReceivedMessages().length);
        // With authentication disabled GreenMail creates a user at each login, so both users
        // existing shows that both logins were made.
        assertNotNull(greenMail.getUserManager().getUser("pop-user"));
        assertNotNull(greenMail.getUserManager().getUser("smtp-user"));
    }

    @Test
    public void invalidMailIsRefusedBeforeItIsQueued() throws Exception {
        // Each mail lacks one required part; newMail is not used, so the missing part stays
        // missing.
        PlainTextMail noRecipient = new PlainTextMail();
        noRecipient.setSenderAddress(MailUtil.buildAddress("from@example.com"));
        PlainTextMail noSender = new PlainTextMail();
        noSender.addRecipientAddress(MailUtil.buildAddress("to@example.com"));
        Server noHost = new Server();
        // An empty host counts as no host.
        noHost.host = "";

        // Each message must equal the text of the IllegalArgumentException that sendMail throws.
        assertRefused(noRecipient, new Server(), "mail.rcpt=0");
        assertRefused(noSender, new Server(), "mail.sender is required");
        assertRefused(newMail(new PlainTextMail()), noHost, "server.host is required");
        // None of the refused mails reached the queue.
        assertEquals(0, count("SELECT COUNT(*) FROM " + QUEUE));
    }

    @Test
    public void blacklistedSmtpHostIsRefusedAndNotRetried() throws Exception {
        // The blacklist is read from web.properties in the context's config directory; the file is
        // deleted in the finally block.
        File webProperties = new File(Contexts.currentContext().getConfigDirectory(), "web.properties");
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement()) {
            // Cleared so the final count sees only this test's two failures.
            st.execute("DELETE FROM " + FAILED_QUEUE);
        }
        // should the check let a host pass, the connection goes to a closed local SOCKS port
        System.setProperty("mail.smtp.socks.host", "127.0.0.1");
        System.setProperty("mail.smtp.socks.port", "1");
        try {
            // the default list, 10.0.0.0/8
            Server tenNet = new Server();
            tenNet.host = "10.1.2.3";
            send(newMail(new PlainTextMail()), tenNet);
            // The start time bounds the worker run: finishing in under 30 s shows the job failed
            // without a retry.
            long start = System.currentTimeMillis();
            runQueueWorker();
            // a retry would wait for a minute
            assertTrue(System.currentTimeMillis() - start < 30000);

            // the list in web.properties replaces the default one
            FileUtils.writeStringToFile(webProperties,
                    "com.cybozu.web.mail.blacklist_address=192.168.0.0/16,127.0.0.0/8\n", StandardCharsets.UTF_8);
            Server localhost = new Server();
            localhost.host = "localhost";
            send(newMail(new PlainTextMail()), localhost);
            runQueueWorker();
        } finally {
            FileUtils.deleteQuietly(webProperties);
            System.clearProperty("mail.smtp.socks.host");
            System.clearProperty("mail.smtp.socks.port");
        }

        // Neither mail arrived, both left the queue, and both were recorded as failed with error
        // MAIL-IA and an illegal host message.
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals(0, count("SELECT COUNT(*) FROM " + QUEUE));
        assertEquals(2, count("SELECT COUNT(*) FROM " + FAILED_QUEUE + " WHERE jobName = 'mailSender'"
                + " AND errorNumber = 'MAIL-IA' AND stacktrace LIKE '%Illegal host specification%'"));
    }

    /**
     * Sets a sender with a display name and one To recipient, which the refusal test shows
     * sendMail requires, and returns the same object with its own type.
     */
    private static <T extends Mail> T newMail(T mail) {
        mail.setSenderAddress(MailUtil.buildAddress("from@example.com", "山田 太郎", "UTF-8"));
        mail.addRecipientAddress(MailUtil.buildAddress("to@example.com"));
        return mail;
    }

    /**
     * An auto-commit connection from the application shard commits the queued job at once, so the
     * worker and count's separate connection can see it.
     */
    private static void send(IMail mail, IMailServer server) throws Exception {
        try (Connection conn = S2Util.getComponent(IDatabaseService.class).getShardForApplication(false).getConnection()) {
            conn.setAutoCommit(true);
            MailServiceFactory.getService().sendMail(conn, mail, server);
        }
    }

    /**
     * Passes only when sendMail throws IllegalArgumentException with exactly the given message;
     * any other exception propagates and fails the test.
     */
    private static void assertRefused(IMail mail, IMailServer server, String message) throws Exception {
        try {
            send(mail, server);
            fail(message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Runs the queue worker in a context of its own, as the control server's start-queue-worker
     * does. A worker still running after 30 s (a retry waits for a minute) fails the test and is
     * interrupted, which stops its processors and jobs.
     */
    private static void runQueueWorker() throws Exception {
        // A single-thread executor lets get bound the run at 30 s.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.submit(new AsynchronousJobRunner(new JobFactoryImpl("start-queue-worker"),
                    Contexts.newBuilder(ContextType.WORKER).setDomainId(DOMAIN).setApplicationName("app")))
                    .get(30, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            fail("the queue worker still runs after 30 s");
        } finally {
            // shutdownNow interrupts a worker that is still running, and the wait lets it stop
            // before the next test opens its context.
            executor.shutdownNow();
            executor.awaitTermination(30, TimeUnit.SECONDS);
        }
    }

    /**
     * Reads the first column of the first row; it is used only with COUNT queries, which return
     * one row.
     */
    private static int count(String sql) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Recurses into nested multiparts so text and HTML parts are found at any depth; the first
     * part containing text returns true.
     */
    private static boolean contains(Multipart multipart, String text) throws Exception {
        for (int i = 0; i < multipart.getCount(); i++) {
            Object content = multipart.getBodyPart(i).getContent();
            if (content instanceof Multipart ? contains((Multipart) content, text)
                    : content instanceof String && ((String) content).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first part whose decoded file name equals name; returns null when
     * none matches.
     */
    private static Part findAttachment(Multipart multipart, String name) throws Exception {
        for (int i = 0; i < multipart.getCount(); i++) {
            Part part = multipart.getBodyPart(i);
            if (part.getFileName() != null && name.equals(MimeUtility.decodeText(part.getFileName()))) {
                return part;
            }
            if (part.getContent() instanceof Multipart) {
                Part found = findAttachment((Multipart) part.getContent(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The caller's own server settings. */
    public static class Server implements IMailServer {
        /**
         * Defaults to the address GreenMail listens on; tests replace it with an empty,
         * blacklisted or localhost host.
         */
        String host = "127.0.0.1";
        String username;
        String password;
        PopBeforeSmtp popBeforeSmtp;

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public int getPort() {
            // The port is read from the running GreenMail, so a Server works only between prepare
            // and stop.
            return greenMail.getSmtp().getPort();
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public boolean isSsl() {
            return false;
        }

        @Override
        public boolean isTls() {
            return false;
        }

        @Override
        public int getConnectionTimeout() {
            // 5 s timeouts keep a failed connection well inside runQueueWorker's 30 s limit.
            return 5000;
        }

        @Override
        public int getSocketTimeout() {
            return 5000;
        }

        @Override
        public PopBeforeSmtp getPopBeforeSmtp() {
            return popBeforeSmtp;
        }
    }
}
