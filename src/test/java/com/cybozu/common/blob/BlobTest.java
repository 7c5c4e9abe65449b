/*
 * Exercises the blob service inside worker contexts of domain "blob". prepare starts a blob server
 * and an extraction server on free ports under a temporary directory. It also writes blob.json and
 * middleware.properties into the domain's config directory, where the container reads them when a
 * context is built. Each test opens a fresh context through open, optionally with a property that
 * switches the extractor implementation. The tests then check storing and reading, thumbnails,
 * removal through the queue worker, text extraction, ImageMagick resizing and the cleanup of
 * temporary blobs. Helpers build JPEG, DOCX and PDF bytes in memory and count rows through a
 * separate connection; stop destroys the context, stops both servers and deletes the directory.
 */
package com.cybozu.common.blob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.blob.extract.ExtractFatalException;
import com.cybozu.common.blob.extract.Extractor;
import com.cybozu.common.blob.extract.ExtractorFactory;
import com.cybozu.common.blob.extract.UnsupportedFileTypeException;
import com.cybozu.common.blob.extract.impl.ExtractorFactoryImpl;
import com.cybozu.common.blob.extract.impl.LocalExtractorImpl;
import com.cybozu.common.blob.extract.impl.OnpremiseExtractorImpl;
import com.cybozu.common.blob.extract.impl.RemoteExtractorImpl;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.blob.logic.TemporaryStoredBlobLogic;
import com.cybozu.common.file.FileType;
import com.cybozu.common.image.ImageType;
import com.cybozu.common.image.ImageUtil;
import com.cybozu.common.image.Orientation;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.ServerProcess;
import com.cybozu.common.test.TestDomain;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.blob.BlobServer;
import stubs.blob.ExtractServer;

/**
 * Blobs on the blob server stand-in, text extraction (the extraction server stand-in, the parser
 * chain, local files) and ImageMagick, through the container of middleware.dicon.
 */
public class BlobTest {

    /**
     * Used in the config directory, the database names blob_app and blob_slash, and the extraction
     * cache path.
     */
    private static final String DOMAIN = "blob";
    private static final String APP = "app";

    /**
     * Temporary root holding the blob store and the extraction cache; deleted in stop.
     */
    private static File work;
    private static BlobServer blobServer;
    private static ExtractServer extractServer;

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare(DOMAIN, APP, "slash");
        work = Files.createTempDirectory("blob-test").toFile();
        // Port 0 picks a free port; getPort reports it for the config files written below.
        blobServer = BlobServer.start(0, new File(work, "store"));
        // The extraction server gets the blob server's address and a cache directory, which
        // removeIsDoneByBlobRemoverInTheQueueWorker inspects.
        extractServer = ExtractServer.start(0, "127.0.0.1:" + blobServer.getPort(), new File(work, "cache"));
        File dir = new File(Constants.CONFIG_ROOT_DIRECTORY, DOMAIN);
        // Maps one entry to a single host, the blob server on its chosen port.
        FileUtils.writeStringToFile(new File(dir, "blob.json"),
                "{\"map\":{\"0\":[{\"host\":\"127.0.0.1\",\"port\":" + blobServer.getPort() + "}]}}", "UTF-8");
        // Points the extractor at the extraction server; both files must exist before the first
        // context is built in open.
        FileUtils.writeStringToFile(new File(dir, "middleware.properties"),
                "common.blob.extract.host=127.0.0.1\ncommon.blob.extract.port=" + extractServer.getPort() + "\n", "UTF-8");
    }

    @AfterClass
    public static void stop() throws Exception {
        // A test may or may not leave a context behind, so destroy runs only when one exists.
        if (Contexts.exists()) {
            Contexts.currentContext().destroy();
        }
        // The servers stop before the directory holding their files is deleted.
        extractServer.stop();
        blobServer.stop();
        FileUtils.deleteQuietly(work);
    }

    @Before
    public void open() {
        open(null);
    }

    /** Opens a worker context of the test domain; a property given (one that picks the extractor) is set to true. */
    private static void open(String property) {
        // Only one context exists at a time, so components fetched from an earlier context must be
        // fetched again after each open, as the tests do.
        if (Contexts.exists()) {
            Contexts.currentContext().destroy();
        }
        Properties props = new Properties();
        if (property != null) {
            // With null no property is set, and the factory gives the remote extractor that
            // extractorsGiveTheTextOfADocument expects by default.
            props.setProperty(property, "true");
        }
        Contexts.newBuilder(ContextType.WORKER).setDomainId(DOMAIN).setApplicationName(APP).setProperties(props).build();
    }

    @Test
    public void putStoresABlobAndGetReadsIt() throws Exception {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        byte[] text = "a text blob".getBytes(StandardCharsets.UTF_8);
        // put returns the new blob's id, which get and isBlobID take.
        String id = blobService.put(new ByteArrayInputStream(text));
        assertTrue(blobService.isBlobID(id));
        IBlob blob = blobService.get(id);
        assertTrue(blob.exists());
        assertEquals(text.length, blob.length());
        assertEquals(FileType.Text.PLAIN, blob.getType());
        try (InputStream in = blob.open()) {
            assertArrayEquals(text, IOUtils.toByteArray(in));
        }
        // A plain text blob has no orientation and no real thumbnail: getThumbnail gives null, and
        // getDescendant falls back to a dummy thumbnail.
        assertNull(BlobUtil.getOrientation(blob));
        assertNull(BlobUtil.getThumbnail(blob, 50, 50, ThumbnailFlag.CROP));
        BlobParameter size = new BlobParameter();
        size.setMode(50, 50, null);
        assertTrue(blob.getDescendant(size).isDummyThumbnail());

        // A 300 by 200 JPEG carrying EXIF orientation 6, which reads back as RIGHT_TOP.
        IBlob jpeg = blobService.get(blobService.put(new ByteArrayInputStream(jpeg(300, 200, 6))));
        assertEquals(ImageType.JPEG.getFileType(), BlobUtil.getFileType(jpeg));
        assertTrue(BlobUtil.hasThumbnails(jpeg));
        assertEquals(Orientation.RIGHT_TOP, BlobUtil.getOrientation(jpeg));
        // Asked for as PNG and cropped, the thumbnail comes out exactly 50 by 40.
        IBlob thumbnail = BlobUtil.getThumbnail(jpeg, 50, 40, ThumbnailFlag.CROP, ImageType.PNG);
        assertFalse(thumbnail.isDummyThumbnail());
        assertEquals(ImageType.PNG.getFileType(), thumbnail.getType());
        try (InputStream in = thumbnail.open()) {
            assertEquals(new java.awt.Dimension(50, 40), Sanselan.getImageSize(IOUtils.toByteArray(in)));
        }

        // A lowercased copy is refused, so the id holds upper-case letters and matching is
        // case-sensitive; a copy missing its first character is refused too.
        assertFalse(blobService.isBlobID(id.toLowerCase()));
        assertFalse(blobService.isBlobID(id.substring(1)));
    }

    @Test
    public void removeIsDoneByBlobRemoverInTheQueueWorker() throws Exception {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        String id = blobService.put(new ByteArrayInputStream(docx("to be removed")));
        // Extracting first makes the extraction server cache the text under cache/domain/app/id,
        // which the removal must also delete.
        assertTrue(S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor().extract(id)
                .contains("to be removed"));
        File cached = new File(work, "cache/" + DOMAIN + "/" + APP + "/" + id);
        assertTrue(cached.isFile());
        Connection conn = S2Util.<IDatabaseService>getComponent(IDatabaseService.class)
                .getShardForApplication(false).getConnection();
        conn.setAutoCommit(true);
        // remove only queues the work: the two calls leave two queue rows, one of them for an id
        // that was never stored.
        blobService.remove(blobService.get(id), conn);
        // never stored: the blob server answers 404
        blobService.get(BlobUtil.generateBlobId()).remove(conn);
        assertEquals(2, count(DOMAIN + "_" + APP + "._queue"));

        try (ServerProcess server = ServerProcess.start(Collections.<String>emptyList())) {
            assertTrue(server.get("/start/" + DOMAIN + "/" + APP + "/start-queue-worker").startsWith("200"));
            // Waits inline instead of through a shared helper so a timeout reports the server's
            // log.
            long deadline = System.currentTimeMillis() + 30000;
            while (count(DOMAIN + "_" + APP + "._queue") > 0) {
                assertTrue(server.log(), System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            }
        }
        // No failed-queue row even for the never-stored blob, so the 404 does not count as a
        // failure.
        assertEquals(0, count(DOMAIN + "_slash._failed_queue"));
        assertFalse(blobService.get(id).exists());
        // The removal also cleared the extraction cache file.
        assertFalse(cached.exists());
    }

    @Test
    public void extractorsGiveTheTextOfADocument() throws Exception {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        String docx = blobService.put(new ByteArrayInputStream(docx("remote words")));
        Extractor extractor = S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor();
        // With no property set, the factory returns the remote extractor.
        assertTrue(extractor instanceof RemoteExtractorImpl);
        assertEquals("remote words", extractor.extract(docx).trim());

        // open destroys the context, so the blob service is fetched again below.
        open(ExtractorFactoryImpl.USE_LOCAL_EXTRACTION);
        blobService = S2Util.getComponent(IBlobService.class);
        String pdf = blobService.put(new ByteArrayInputStream(pdf("local words")));
        extractor = S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor();
        assertTrue(extractor instanceof LocalExtractorImpl);
        assertEquals("local words", extractor.extract(pdf).trim());

        open(ExtractorFactoryImpl.USE_ONPREMISE_EXTRACTION);
        File file = new File(work, "onpremise.txt");
        FileUtils.writeStringToFile(file, "local file words", "UTF-8");
        extractor = S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor();
        // This extractor takes a file path instead of a blob id.
        assertTrue(extractor instanceof OnpremiseExtractorImpl);
        assertEquals("local file words", extractor.extract(file.getPath()).trim());
    }

    @Test
    public void imageMagickResizesAndConverts() throws Exception {
        File file = new File(work, "image.jpg");
        FileUtils.writeByteArrayToFile(file, jpeg(300, 200, 1));
        try (FileInputStream in = new FileInputStream(file)) {
            // With false the aspect ratio is kept: 300 by 200 scaled into a 60 by 60 box gives a
            // factor of 0.2, so 60 by 40.
            byte[] png = ImageUtil.resize(in, 60, 60, false, ImageFormat.IMAGE_FORMAT_PNG);
            assertEquals(ImageFormat.IMAGE_FORMAT_PNG, Sanselan.guessFormat(png));
            assertEquals(new java.awt.Dimension(60, 40), Sanselan.getImageSize(png));
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // With true the output fills the 60 by 60 box exactly.
            byte[] png = ImageUtil.resize(in, 60, 60, true, ImageFormat.IMAGE_FORMAT_PNG);
            assertEquals(new java.awt.Dimension(60, 60), Sanselan.getImageSize(png));
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // convert changes only the format; the size stays 300 by 200.
            byte[] gif = ImageUtil.convert(in, ImageFormat.IMAGE_FORMAT_GIF);
            assertEquals(ImageFormat.IMAGE_FORMAT_GIF, Sanselan.guessFormat(gif));
            assertEquals(new java.awt.Dimension(300, 200), Sanselan.getImageSize(gif));
        }
    }

    @Test
    public void missingUnsupportedAndTooLargeBlobsAreRefused() throws Exception {
        IBlobService blobService = S2Util.getComponent(IBlobService.class);
        String missing = BlobUtil.generateBlobId();
        assertFalse(blobService.get(missing).exists());
        Extractor remote = S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor();
        // The remote extractor refuses a missing blob with ExtractFatalException and a JPEG with
        // UnsupportedFileTypeException.
        assertThrows(ExtractFatalException.class, () -> remote.extract(missing));
        String jpeg = blobService.put(new ByteArrayInputStream(jpeg(30, 20, 1)));
        assertThrows(UnsupportedFileTypeException.class, () -> remote.extract(jpeg));

        // over 1 MiB, and of a type that is not parsed
        byte[] large = new byte[1024 * 1024 + 1];
        String id = blobService.put(new ByteArrayInputStream(large));
        open(ExtractorFactoryImpl.USE_LOCAL_EXTRACTION);
        Extractor local = S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor();
        // The local extractor refuses the 1048577-byte blob by size, with a message starting "File
        // size exceeded".
        assertTrue(assertThrows(IOException.class, () -> local.extract(id)).getMessage().startsWith("File size exceeded"));
        // Locally a missing blob surfaces as FileNotFoundException, not ExtractFatalException.
        assertThrows(java.io.FileNotFoundException.class, () -> local.extract(missing));
        open(ExtractorFactoryImpl.USE_ONPREMISE_EXTRACTION);
        File file = new File(work, "large.bin");
        FileUtils.writeByteArrayToFile(file, large);
        Extractor onpremise = S2Util.<ExtractorFactory>getComponent(ExtractorFactory.class).createExtractor();
        // The same large bytes given as a file path make this extractor throw
        // ExtractFatalException.
        assertThrows(ExtractFatalException.class, () -> onpremise.extract(file.getPath()));
    }

    @Test
    public void temporaryBlobsOlderThanTheLimitAreDropped() throws Exception {
        TemporaryStoredBlobLogic logic = S2Util.getComponent(TemporaryStoredBlobLogic.class);
        DateTime now = new DateTime();
        IDatabaseService databaseService = S2Util.getComponent(IDatabaseService.class);
        Connection conn = databaseService.getShardFor("slash", 0L, false).getConnection();
        try (Statement st = conn.createStatement()) {
            // 'old' is dated four days back and 'new' is dated now; the three-day threshold below
            // therefore selects only 'old'.
            st.execute("INSERT INTO temporary_stored_blob (blobKey, `date`) VALUES ('old', '"
                    + now.minusDays(4).toString("yyyy-MM-dd HH:mm:ss") + "'), ('new', '" + now.toString("yyyy-MM-dd HH:mm:ss") + "')");
        }
        // deleteStaled returns the keys of the rows it deleted.
        assertEquals(Collections.singletonList("old"), logic.deleteStaled(conn, now.minusDays(3)));
        // The counts below read through a separate connection, which sees the delete only after
        // this commit.
        databaseService.commit();
        assertEquals(1, count(DOMAIN + "_slash.temporary_stored_blob WHERE blobKey = 'new'"));
        assertEquals(0, count(DOMAIN + "_slash.temporary_stored_blob WHERE blobKey = 'old'"));
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, which the extractor calls need.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the thrown exception cast to type when it matches. Any other Throwable, including an
     * AssertionError, is wrapped in a new AssertionError that carries it as the cause. If nothing
     * is thrown, fail throws, so the final return is never reached.
     */
    private static <T extends Throwable> T assertThrows(Class<T> type, Call call) throws Exception {
        try {
            call.run();
        } catch (Throwable t) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
            throw new AssertionError("expected " + type.getName(), t);
        }
        fail("expected " + type.getName());
        return null;
    }

    /**
     * table may carry a WHERE clause, as temporaryBlobsOlderThanTheLimitAreDropped passes.
     */
    private static int count(String table) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A JPEG with an EXIF orientation tag. */
    private static byte[] jpeg(int width, int height, int orientation) throws Exception {
        // A blank image is enough, since only size and orientation are checked.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", plain);
        // The EXIF set holds a single tag, the orientation, in its root directory.
        TiffOutputSet exif = new TiffOutputSet();
        exif.getOrCreateRootDirectory().add(
                TiffOutputField.create(TiffConstants.TIFF_TAG_ORIENTATION, exif.byteOrder, Integer.valueOf(orientation)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Inserts the EXIF block into the already encoded JPEG without re-encoding the image.
        new ExifRewriter().updateExifMetadataLossless(plain.toByteArray(), out, exif);
        return out.toByteArray();
    }

    private static byte[] docx(String text) throws IOException {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.createParagraph().createRun().setText(text);
            doc.write(out);
            return out.toByteArray();
        }
    }

    private static byte[] pdf(String text) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            // The content stream is closed before save, so the text is written into the page.
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                // Starts the text 72 points from the left and 700 up from the bottom, inside the
                // default page.
                content.newLineAtOffset(72, 700);
                content.showText(text);
                content.endText();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }
}
