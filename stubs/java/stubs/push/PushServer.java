package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A stand-in for the push services, for tests and local runs; it is not those services. One TLS
 * server on 127.0.0.1 takes what the notification part sends through its client packages:
 * <ul>
 * <li>the GCM send endpoint (https://android.googleapis.com/gcm/send, port 443): a form POST with
 * {@code Authorization: key=<API key>}, answered {@code id=<message id>}, or
 * {@code Error=NotRegistered} for a registration id listed as gone, or 401 for another key;</li>
 * <li>the APNS gateway (port 2195): enhanced binary notifications (command 1), read until the
 * client closes;</li>
 * <li>the APNS feedback service (port 2196): the tokens listed as gone that the gateway has been
 * sent since the last read (4-byte time, 2-byte length, token), then the connection closes.</li>
 * </ul>
 * Every notification received is appended to {@code <dir>/gcm.txt} or {@code <dir>/apns.txt} as a
 * line "device key TAB payload" (GCM: the form's parameters but the registration id, decoded;
 * APNS: the token in hex and the JSON payload). Device keys listed in {@code <dir>/unregistered},
 * one a line, are those whose app has gone from the device. A client reaches the stand-in when its
 * JVM names those hosts as this machine (-Djdk.net.hosts.file) and trusts the stand-in's
 * certificate (-Djavax.net.ssl.trustStore); the certificate must name the hosts.
 */
public class PushServer implements AutoCloseable {

    public static final int GCM_PORT = 443;
    public static final int GATEWAY_PORT = 2195;
    public static final int FEEDBACK_PORT = 2196;

    private final File dir;
    private final String apiKey;
    private final HttpsServer gcm;
    private final ServerSocket gateway;
    private final ServerSocket feedback;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final AtomicLong messageIds = new AtomicLong();
    private final Set<String> inactive = new HashSet<>();

    /**
     * Starts serving.
     * @param dir the folder of the records and of the list of gone device keys
     * @param keyStore the stand-in's key and certificate (PKCS12)
     * @param password the password of keyStore and of its key
     * @param apiKey the GCM API key that a sender must give
     */
    public PushServer(File dir, File keyStore, String password, String apiKey) throws Exception {
        this.dir = dir;
        this.apiKey = apiKey;
        dir.mkdirs();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore, password.toCharArray()), password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByName("127.0.0.1");

        gcm = HttpsServer.create(new InetSocketAddress(local, GCM_PORT), 0);
        gcm.setHttpsConfigurator(new HttpsConfigurator(ssl));
        gcm.createContext("/gcm/send", this::send);
        gcm.setExecutor(threads);
        gcm.start();
        gateway = ssl.getServerSocketFactory().createServerSocket(GATEWAY_PORT, 0, local);
        feedback = ssl.getServerSocketFactory().createServerSocket(FEEDBACK_PORT, 0, local);
        threads.execute(() -> accept(gateway, this::gateway));
        threads.execute(() -> accept(feedback, this::feedback));
    }

    /**
     * java stubs.push.PushServer dir keystore password apiKey: serves until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: PushServer <record dir> <keystore.p12> <password> <GCM API key>");
            System.exit(2);
        }
        new PushServer(new File(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("push stand-in on 127.0.0.1:" + GCM_PORT + ", " + GATEWAY_PORT + ", " + FEEDBACK_PORT);
    }

    private void send(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!("key=" + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String regId = null;
            List<String> params = new ArrayList<>();
            for (String pair : body.split("&")) {
                String param = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                if (param.startsWith("registration_id=")) {
                    regId = param.substring("registration_id=".length());
                } else {
                    params.add(param);
                }
            }
            record("gcm.txt", regId, String.join("&", params));
            // A form with no registration_id is recorded under the key null and still answered
            // with an id, whereas GCM answers Error=MissingRegistration.
            String answer = unregistered().contains(regId) ? "Error=NotRegistered" : "id=0:" + messageIds.incrementAndGet();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    /**
     * Only enhanced notifications are read. Identifier and expiry are skipped, and any other first
     * byte ends the connection. Nothing is ever written back, unlike the APNS gateway, which
     * answers an error with a six-byte error response before closing.
     */
    private void gateway(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        // command 1: identifier, expiry, token, payload
        while (in.read() == 1) {
            in.readInt();
            in.readInt();
            byte[] token = new byte[in.readUnsignedShort()];
            in.readFully(token);
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            String key = HexFormat.of().formatHex(token);
            record("apns.txt", key, new String(payload, StandardCharsets.UTF_8));
            if (unregistered().contains(key)) {
                synchronized (inactive) {
                    inactive.add(key);
                }
            }
        }
    }

    private void feedback(Socket socket) throws IOException {
        ((SSLSocket) socket).startHandshake();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        synchronized (inactive) {
            for (String key : inactive) {
                byte[] token = HexFormat.of().parseHex(key);
                // The time is that of this read, whereas APNS feedback gives the time the app was
                // found gone from the device.
                out.writeInt((int) (System.currentTimeMillis() / 1000));
                out.writeShort(token.length);
                out.write(token);
            }
            inactive.clear();
        }
        out.flush();
    }

    private void accept(ServerSocket server, IOConsumer<Socket> handler) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                threads.execute(() -> {
                    try (socket) {
                        handler.accept(socket);
                    } catch (IOException e) {
                        // the client went away
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    private Set<String> unregistered() throws IOException {
        File file = new File(dir, "unregistered");
        return file.exists() ? new HashSet<>(Files.readAllLines(file.toPath())) : new HashSet<>();
    }

    private synchronized void record(String name, String key, String payload) throws IOException {
        Files.write(new File(dir, name).toPath(), (key + "\t" + payload + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @Override
    public void close() throws IOException {
        gcm.stop(0);
        gateway.close();
        feedback.close();
        threads.shutdownNow();
    }

    private interface IOConsumer<T> {
        void accept(T t) throws IOException;
    }
}
