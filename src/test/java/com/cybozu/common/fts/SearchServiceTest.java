package com.cybozu.common.fts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.blob.BlobServer;
import stubs.blob.ExtractServer;

/**
 * Indexing through the queue worker (the fts-indexer job) and searching, against the local Solr
 * of bin/solr.sh with a core of this domain's own.
 */
public class SearchServiceTest {

    private static final String DOMAIN = "fts";
    private static final String APP = "app";

    private static File ftsJson;
    private static String ftsConfig;
    private static File work;
    private static BlobServer blobServer;
    private static ExtractServer extractServer;

    private ISearchService search;

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare(DOMAIN, "app", "slash");
        // file fields: the blob server and the text extraction server (stand-ins)
        work = Files.createTempDirectory("fts-test").toFile();
        blobServer = BlobServer.start(0, new File(work, "store"));
        extractServer = ExtractServer.start(0, "127.0.0.1:" + blobServer.getPort(), new File(work, "cache"));
        File dir = new File(System.getProperty("GAIA_MIDDLE_CONFIG"), DOMAIN);
        FileUtils.writeStringToFile(new File(dir, "blob.json"),
                "{\"map\":{\"0\":[{\"host\":\"127.0.0.1\",\"port\":" + blobServer.getPort() + "}]}}", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "middleware.properties"),
                "common.blob.extract.host=127.0.0.1\ncommon.blob.extract.port=" + extractServer.getPort() + "\n", "UTF-8");
        ftsJson = new File(dir, "fts.json");
        ftsConfig = new String(Files.readAllBytes(ftsJson.toPath()), StandardCharsets.UTF_8);
        Worker.open(DOMAIN, APP);
        Shard shard = S2Util.<ShardService>getComponent(ShardService.class).load("fts").get(0L).get(0);
        // Solr (started unless it answers), and the core of this domain's app made anew
        ProcessBuilder solr = new ProcessBuilder("bash", "bin/solr.sh", "start").redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        solr.environment().put("SOLR_PORT", String.valueOf(shard.getPort()));
        Process script = solr.start();
        String out = new String(script.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, script.waitFor());
        String cores = "http://" + shard.getHost() + ":" + shard.getPort() + "/solr/admin/cores?action=";
        get(cores + "UNLOAD&deleteInstanceDir=true&core=" + DOMAIN + "_" + APP);
        assertEquals(200, get(cores + "CREATE&configSet=fts&name=" + DOMAIN + "_" + APP));
    }

    @AfterClass
    public static void stop() throws Exception {
        extractServer.stop();
        blobServer.stop();
        FileUtils.deleteQuietly(work);
    }

    @Before
    public void open() {
        Worker.open(DOMAIN, APP);
        search = S2Util.getComponent(ISearchService.class);
    }

    @Test
    public void indexedDocumentIsFound() throws Exception {
        String blobId = S2Util.<IBlobService>getComponent(IBlobService.class)
                .put(new ByteArrayInputStream("a file about a zebra".getBytes(StandardCharsets.UTF_8)));
        index(conn -> {
            for (int i = 1; i <= 3; i++) {
                SearchEntry doc = search.newDocumentEntry("fox-" + i)
                        .addValue(Field.TEXT, "a quick brown fox, number " + i)
                        .addValue("price.i", i * 10)
                        .addValue("created.e", new DateTime(2020, 1, i, 0, 0, DateTimeZone.UTC))
                        .addValue("public.b", i != 2);
                search.addFileEntry(conn, doc, i == 1 ? search.newFileEntry().addValue("file.t", blobId) : null, false);
            }
        });
        assertEquals(Arrays.asList("fox-1"), ids(search.search("file.t:zebra", null, search.newCondition())));
        SearchCondition condition = search.newCondition();
        condition.setHighlight(true);
        condition.setPreHighlight("<b>");
        condition.setPostHighlight("</b>");
        condition.setHighlightFields(Collections.singletonList(Field.TEXT));
        condition.setOrders(ImmutableMap.of("price.i", SearchCondition.Order.DESC));
        condition.setRowCount(1);
        SearchResponse rsp = search.search("fox", search.newFilter("public.b", true), condition);
        assertEquals(2, rsp.getNumFound());
        assertEquals("fox-3", rsp.getDocuments().get(0).getId());
        assertTrue(rsp.getDocuments().get(0).getHighlights().get(Field.TEXT).iterator().next().contains("<b>fox</b>"));

        condition.setPosition(1);
        assertEquals("fox-1", search.search("fox", search.newFilter("public.b", true), condition).getDocuments().get(0).getId());

        condition.setRowCount(10);
        condition.setPosition(0);
        condition.setOrders(ImmutableMap.of("created.e", SearchCondition.Order.ASC));
        assertEquals(Arrays.asList("fox-2", "fox-3"), ids(search.search("fox",
                search.newFilter("price.i", 20, 30, SearchFilter.BoundPolicy.INCLUDE_BOTH), condition)));
        assertEquals(0, search.search("elephant", null, condition).getNumFound());
    }

    @Test
    public void queuedDeleteRemovesTheDocument() throws Exception {
        index(conn -> search.addDocumentEntry(conn, search.newDocumentEntry("owl-1").addValue(Field.TEXT, "an owl"), false));
        assertEquals(1, search.search("owl", null, search.newCondition()).getNumFound());
        // through a bulk job name, which runs the same job
        index(conn -> search.deleteByIds(conn, Collections.singletonList("owl-1"), true));
        assertEquals(0, search.search("owl", null, search.newCondition()).getNumFound());
    }

    @Test
    public void indexingWhileSolrIsDownIsRetriedAndARejectedDocumentIsNot() throws Exception {
        Files.write(ftsJson.toPath(), ftsConfig.replaceAll("\"port\":\\d+", "\"port\":" + closedPort()).getBytes(StandardCharsets.UTF_8));
        try {
            enqueue(conn -> search.addDocumentEntry(conn, search.newDocumentEntry("yak-1").addValue(Field.TEXT, "a yak"), false));
            try (ServerProcess server = startQueueWorker()) {
                await(server, () -> server.log().contains("Retry job. attemptCount=1"));
            }
            assertEquals(1, count("fts_app._queue"));
            assertEquals(0, count("fts_slash._failed_queue"));
        } finally {
            Files.write(ftsJson.toPath(), ftsConfig.getBytes(StandardCharsets.UTF_8));
        }
        // Solr answers: the kept entry is indexed; a document Solr refuses (400) is not retried
        index(conn -> search.addDocumentEntry(conn, search.newDocumentEntry("bad-1").addValue("count.i", "many"), false));
        assertEquals(1, search.search("yak", null, search.newCondition()).getNumFound());
        assertEquals(1, count("fts_slash._failed_queue WHERE errorNumber = 'INDEX-SOLR-4XX'"));
    }

    @Test
    public void queryBuildingRules() throws Exception {
        String quoted = "say \"hi\" \\ there";
        index(conn -> search.addDocumentEntry(conn, Arrays.asList(
                search.newDocumentEntry("rule-1").addValue(Field.TEXT, "query rules").addValue("title.s", quoted).addValue("n.i", 1),
                // a control character, which XML forbids, is sanitized away
                search.newDocumentEntry("rule-2").addValue(Field.TEXT, "query rules\u0001control").addValue("n.i", 2),
                search.newDocumentEntry("rule-3").addValue(Field.TEXT, "query rules").addValue("n.i", 3)), false));
        SearchCondition condition = search.newCondition();
        condition.setOrders(ImmutableMap.of("n.i", SearchCondition.Order.ASC));
        SearchFilter one = search.newFilter("n.i", 1);
        SearchFilter three = search.newFilter("n.i", 3);
        // values: quoted, with their quotes and backslashes escaped
        assertEquals(Arrays.asList("rule-1"), ids(search.search("rules", search.newFilter("title.s", quoted), condition)));
        assertEquals(Arrays.asList("rule-2", "rule-3"), ids(search.search("rules", search.newFilter("n.i", 1).setPositive(false), condition)));
        assertEquals(Arrays.asList("rule-1", "rule-3"), ids(search.search("rules", search.newFilter(Arrays.asList(one, three), SearchFilter.Operator.OR), condition)));
        assertEquals(Arrays.asList("rule-2"), ids(search.search("rules",
                search.newFilter(Arrays.asList(one, three), SearchFilter.Operator.OR).setPositive(false), condition)));
        // ranges: the bound policy, an open bound
        assertEquals(Arrays.asList("rule-1", "rule-2"), ids(search.search("rules", search.newFilter("n.i", 1, 3, SearchFilter.BoundPolicy.INCLUDE_LOWER), condition)));
        assertEquals(Arrays.asList("rule-2"), ids(search.search("rules", search.newFilter("n.i", 1, 3, SearchFilter.BoundPolicy.INCLUDE_NEITHER), condition)));
        assertEquals(Arrays.asList("rule-2", "rule-3"), ids(search.search("rules", search.newFilter("n.i", 2, null, SearchFilter.BoundPolicy.INCLUDE_BOTH), condition)));
        // keywords: normalized (NFKC), and as users type them
        assertEquals(Arrays.asList("rule-2"), ids(search.search("ＣＯＮＴＲＯＬ", null, condition)));
        assertEquals(3, search.search("rules)", null, condition).getNumFound());
        assertEquals(Arrays.asList("query rules control"), search.search("control", null, condition).getDocuments().get(0).get(Field.TEXT));
    }

    @Test
    public void searchesLeaveOutTheFirstShardAndKeepTheCachedList() throws Exception {
        index(conn -> search.addDocumentEntry(conn, search.newDocumentEntry("emu-1").addValue(Field.TEXT, "an emu"), false));
        // the first shard (updates only) answers nothing; searches go to the others, here one core twice
        String shard = ftsConfig.substring(ftsConfig.indexOf('{', 1 + ftsConfig.indexOf('[')), ftsConfig.lastIndexOf(']'));
        String down = shard.replaceAll("\"port\":\\d+", "\"port\":" + closedPort());
        Files.write(ftsJson.toPath(), ftsConfig.replace(shard, down + "," + shard + "," + shard).getBytes(StandardCharsets.UTF_8));
        ShardService shards = S2Util.getComponent(ShardService.class);
        try {
            shards.enableCache(1, TimeUnit.MINUTES);
            for (int i = 0; i < 3; i++) {
                assertEquals(1, search.search("emu", null, search.newCondition()).getNumFound());
            }
            assertEquals(3, shards.load("fts").get(0L).size());
        } finally {
            Files.write(ftsJson.toPath(), ftsConfig.getBytes(StandardCharsets.UTF_8));
            shards.enableCache(1, TimeUnit.MINUTES);
        }
    }

    private void enqueue(Consumer<Connection> enqueue) throws Exception {
        IDatabaseService db = S2Util.getComponent(IDatabaseService.class);
        enqueue.accept(db.getShardForApplication(false).getConnection());
        db.commit();
    }

    /**
     * Queues through the service, runs the queue worker of a server process until the queue is
     * empty, and waits for Solr's soft commit.
     */
    private void index(Consumer<Connection> enqueue) throws Exception {
        enqueue(enqueue);
        try (ServerProcess server = startQueueWorker()) {
            await(server, () -> count("fts_app._queue") == 0);
        }
        Thread.sleep(1500);
    }

    private static ServerProcess startQueueWorker() throws Exception {
        ServerProcess server = ServerProcess.start(Collections.<String>emptyList());
        assertTrue(server.get("/start/" + DOMAIN + "/" + APP + "/start-queue-worker").startsWith("200"));
        return server;
    }

    private static void await(ServerProcess server, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(server.log(), System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static int count(String table) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static java.util.List<String> ids(SearchResponse rsp) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (SearchDocument doc : rsp.getDocuments()) {
            ids.add(doc.getId());
        }
        return ids;
    }

    private static int get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        return conn.getResponseCode();
    }
}
