// Stand-in for the blob server that the blob service (common.blob) talks to, written for this project.
package stubs.blob;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tika.Tika;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IMOperation;
import org.im4java.process.Pipe;

/**
 * A blob server that keeps blobs in a folder, as {@code <folder>/<domain>/<app>/<blobId>}.
 * <ul>
 * <li>{@code PUT /<domain>/<app>/<blobId>} stores the body (chunked or not): 201.</li>
 * <li>{@code HEAD} and {@code GET} answer 200 with Content-Length and the blob's type (detected
 * from its content) in X-CYBOZU-BLOB-TYPE, GET with the body; 404 when absent.</li>
 * <li>{@code DELETE}: 200, or 404 when absent.</li>
 * <li>{@code ?size=WxH[c|p|s]&type=jpeg|png|gif|bmp} on HEAD or GET asks for a thumbnail, made
 * by ImageMagick's convert: no flag fits the image within WxH, c fills WxH and cuts off the rest, p
 * fits and pads to WxH, s only shrinks; 0 leaves a side free. A blob it cannot render (not a JPEG,
 * PNG, GIF or BMP, or convert fails) is answered with a grey square PNG (the larger side of WxH) and
 * X-CYBOZU-BLOB-THUMBNAIL: dummy.</li>
 * </ul>
 * Start: {@code java stubs.blob.BlobServer [port (3744)] [folder (blob-store)]}.
 */
public class BlobServer {

    public static final int DEFAULT_PORT = 3744;

    private static final String TYPE_HEADER = "X-CYBOZU-BLOB-TYPE";
    private static final String THUMBNAIL_HEADER = "X-CYBOZU-BLOB-THUMBNAIL";
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)([cps]?)");
    private static final List<String> IMAGES = Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp");

    private final File folder;
    private final Tika tika = new Tika();
    private Server server;

    public BlobServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "blob-store");
        BlobServer blobServer = start(port, folder);
        System.out.println("blob server on port " + blobServer.getPort() + ", folder " + folder.getAbsolutePath());
        blobServer.server.join();
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: a free port).
     */
    public static BlobServer start(int port, File folder) throws Exception {
        BlobServer blobServer = new BlobServer(folder);
        blobServer.server = listen(port, blobServer::serve);
        return blobServer;
    }

    /** What a server does with a request of the given path. */
    interface Service {
        void serve(String target, HttpServletRequest req, HttpServletResponse rsp) throws IOException;
    }

    /**
     * Starts a Jetty server on 127.0.0.1 (port 0: a free port) that hands every request to the service.
     */
    static Server listen(int port, Service service) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse rsp)
                    throws IOException {
                baseRequest.setHandled(true);
                service.serve(target, req, rsp);
            }
        });
        server.start();
        return server;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    private void serve(String target, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        String[] path = target.substring(1).split("/");
        if (path.length != 3 || Arrays.stream(path).anyMatch(s -> s.isEmpty() || s.startsWith("."))) {
            rsp.sendError(400);
            return;
        }
        File file = new File(folder, String.join(File.separator, path));
        switch (req.getMethod()) {
        case "PUT":
            file.getParentFile().mkdirs();
            try (InputStream in = req.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            rsp.setStatus(201);
            return;
        case "DELETE":
            rsp.setStatus(file.delete() ? 200 : 404);
            return;
        case "HEAD":
        case "GET":
            if (!file.isFile()) {
                rsp.sendError(404);
                return;
            }
            byte[] body;
            String type = tika.detect(file);
            String size = req.getParameter("size");
            if (size == null) {
                body = Files.readAllBytes(file.toPath());
            } else {
                Matcher m = SIZE.matcher(size);
                if (!m.matches()) {
                    rsp.sendError(400);
                    return;
                }
                int width = Integer.parseInt(m.group(1));
                int height = Integer.parseInt(m.group(2));
                String format = req.getParameter("type") != null ? req.getParameter("type")
                        : type.substring(type.indexOf('/') + 1);
                body = IMAGES.contains(type) ? render(file, width, height, m.group(3), format) : null;
                if (body != null) {
                    type = "image/" + format;
                } else {
                    body = placeholder(Math.max(width, height));
                    type = "image/png";
                    rsp.setHeader(THUMBNAIL_HEADER, "dummy");
                }
            }
            rsp.setStatus(200);
            rsp.setHeader(TYPE_HEADER, type);
            rsp.setContentType("application/octet-stream");
            rsp.setContentLengthLong(body.length);
            if (req.getMethod().equals("GET")) {
                try (OutputStream out = rsp.getOutputStream()) {
                    out.write(body);
                }
            }
            return;
        default:
            rsp.sendError(405);
        }
    }

    /**
     * @return the thumbnail, or null when convert fails
     */
    private static byte[] render(File file, int width, int height, String flag, String format) {
        Integer w = width > 0 ? width : null;
        Integer h = height > 0 ? height : null;
        IMOperation op = new IMOperation();
        op.addImage(file.getPath());
        if (flag.equals("c") && w != null && h != null) {
            op.resize(w, h, '^').gravity("center").extent(w, h);
        } else if (flag.equals("p") && w != null && h != null) {
            op.resize(w, h).background("white").gravity("center").extent(w, h);
        } else if (flag.equals("s")) {
            op.resize(w, h, '>');
        } else {
            op.resize(w, h);
        }
        op.addImage(format + ":-");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ConvertCmd cmd = new ConvertCmd();
        cmd.setOutputConsumer(new Pipe(null, out));
        try {
            cmd.run(op);
        } catch (Exception e) {
            return null;
        }
        return out.size() > 0 ? out.toByteArray() : null;
    }

    private static byte[] placeholder(int side) throws IOException {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, side, side);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
