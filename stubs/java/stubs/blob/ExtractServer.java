// Stand-in for the text extraction server that common.blob's remote extractor calls, written for this project.
package stubs.blob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A text extraction server. {@code GET /extract/<domain>/<app>/<blobId>} reads the blob from the
 * blob server ({@code http://<blob server>/<domain>/<app>/<blobId>}) and answers its text,
 * extracted by Tika, at most 512Ki characters (so at most 2 MiB of UTF-8):
 * 200 with the text; 204 when the blob's type is not a text, HTML, XML, PDF or office document;
 * 404 when the blob is absent; 413 when it is over 50 MiB; 521 when Tika fails.
 * The text is kept in a cache folder, {@code <cache>/<domain>/<app>/<blobId>}, and
 * {@code DELETE} on the same path removes it (200).
 * Start: {@code java stubs.blob.ExtractServer [port (3745)] [blob server host:port (127.0.0.1:3744)]
 * [cache folder (extract-cache)]}.
 */
public class ExtractServer {

    public static final int DEFAULT_PORT = 3745;

    private static final int MAX_CHARS = 512 * 1024;
    private static final long MAX_SIZE = 50L * 1024 * 1024;

    private final String blobServer;
    private final File cache;
    private final Tika tika = new Tika();
    private Server server;

    public ExtractServer(String blobServer, File cache) {
        this.blobServer = blobServer;
        this.cache = cache;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String blobServer = args.length > 1 ? args[1] : "127.0.0.1:" + BlobServer.DEFAULT_PORT;
        File cache = new File(args.length > 2 ? args[2] : "extract-cache");
        ExtractServer extractServer = start(port, blobServer, cache);
        System.out.println("text extraction server on port " + extractServer.getPort() + ", blob server " + blobServer);
        extractServer.server.join();
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: a free port).
     */
    public static ExtractServer start(int port, String blobServer, File cache) throws Exception {
        ExtractServer extractServer = new ExtractServer(blobServer, cache);
        extractServer.server = BlobServer.listen(port, extractServer::serve);
        return extractServer;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    private void serve(String target, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        String[] path = target.substring(1).split("/");
        if (path.length != 4 || !path[0].equals("extract")
                || Arrays.stream(path).anyMatch(s -> s.isEmpty() || s.startsWith("."))) {
            rsp.sendError(400);
            return;
        }
        String blobPath = path[1] + "/" + path[2] + "/" + path[3];
        File cached = new File(cache, blobPath.replace("/", File.separator));
        if (req.getMethod().equals("DELETE")) {
            cached.delete();
            rsp.setStatus(200);
            return;
        }
        if (!req.getMethod().equals("GET")) {
            rsp.sendError(405);
            return;
        }
        if (!cached.isFile()) {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + blobServer + "/" + blobPath).openConnection();
            int status = conn.getResponseCode();
            if (status != 200) {
                conn.disconnect();
                rsp.sendError(status == 404 ? 404 : 502);
                return;
            }
            if (!extractable(conn.getHeaderField("X-CYBOZU-BLOB-TYPE"))) {
                conn.disconnect();
                rsp.setStatus(204);
                return;
            }
            if (conn.getContentLengthLong() > MAX_SIZE) {
                conn.disconnect();
                rsp.sendError(413);
                return;
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = tika.parseToString(in, new Metadata(), MAX_CHARS);
            } catch (TikaException e) {
                rsp.sendError(521);
                return;
            }
            cached.getParentFile().mkdirs();
            Files.write(cached.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        rsp.setStatus(200);
        rsp.setContentType("text/plain; charset=UTF-8");
        rsp.getOutputStream().write(Files.readAllBytes(cached.toPath()));
    }

    private static boolean extractable(String type) {
        if (type == null) {
            return false;
        }
        type = type.toLowerCase();
        return type.startsWith("text/") || type.equals("application/xml") || type.equals("application/pdf")
                || type.equals("application/msword") || type.startsWith("application/vnd.ms-")
                || type.startsWith("application/vnd.openxmlformats-officedocument.")
                || type.equals("application/x-tika-msoffice") || type.equals("application/x-tika-ooxml");
    }
}
