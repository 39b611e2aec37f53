/*
 * Stand-in of the app's server (server_domain of assets/config_v4.json), for runs and tests on
 * this machine: an HTTPS server on 127.0.0.1 (port 8443 by default) that answers the calls of
 * utils/ReqToServer.kt and utils/ReqToCore.kt under /macnie/..., with the state and rules of Core.
 * Under /lkms (the licence endpoint, scc_endpoint) it refuses every call, as a licence server
 * stand-in must, with the answer of com.jalravik.lkms.standin.LicenseServerStandIn.
 *
 * It speaks HTTP/1.1 itself over an SSLServerSocket, one request a connection: the JDK's
 * HttpServer refuses the version check's path ("//macnie/...", the domain joined to a path that
 * starts with "/") and writes "Set-cookie", while the app looks the header up as "Set-Cookie" in
 * a case-sensitive map. server_domain is https://127.0.0.1:8443.
 *
 * Its certificate is made at each start: keytool (from the running JDK) writes a fresh key pair
 * for 127.0.0.1 and localhost into <dir>/server.p12, and the certificate alone goes into
 * <dir>/truststore.p12 (password "changeit"), which the runs trust through
 * -Djavax.net.ssl.trustStore=<dir>/truststore.p12 (or, in-process, through
 * HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory())).
 *
 * What the server "sends" (the OTPs to mails and phones) is written to its log: standard output
 * and <dir>/app-server.log, as lines "OTP email <address> <code>" and "OTP phone <number> <code>".
 *
 * Start: java -cp <classes>:<gson.jar> stubs.appserver.AppServer [--port N] [--dir D] [--review-ms N]
 */
package stubs.appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlania.lkms.shared.dto.ErrorCode;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class AppServer {

    public static final int DEFAULT_PORT = 8443;
    public static final String STORE_PASSWORD = "changeit";

    private final int port;
    private final File dir;
    private final Core core = new Core(this::log);
    private ServerSocket listener;
    private Thread acceptor;
    private ExecutorService executor;
    private SSLContext clientContext;

    public AppServer(int port, File dir) {
        this.port = port;
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        File dir = new File("target/app-server");
        long review = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--dir": dir = new File(args[i + 1]); break;
                case "--review-ms": review = Long.parseLong(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        AppServer s = new AppServer(port, dir);
        s.setReviewMillis(review);
        s.start().acceptor.join();
    }

    /** Makes the certificate and starts serving on 127.0.0.1. */
    public synchronized AppServer start() throws IOException, GeneralSecurityException, InterruptedException {
        dir.mkdirs();
        new File(dir, "app-server.log").delete();
        File keyStoreFile = new File(dir, "server.p12");
        File trustStoreFile = trustStore();
        keyStoreFile.delete();
        Process keytool = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "app-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
            "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
            "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD, "-noprompt")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed to make the server's certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("app-server", keys.getCertificate("app-server"));
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        listener = serverContext.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        ServerSocket on = listener;
        ExecutorService workers = executor;
        acceptor = new Thread(() -> accept(on, workers), "app-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on " + url() + " (trust store " + trustStoreFile.getAbsolutePath() + ")");
        return this;
    }

    public synchronized void stop() throws IOException {
        if (listener != null) {
            listener.close();
            executor.shutdownNow();
            listener = null;
        }
    }

    /** The value of server_domain that points the app at this server. */
    public String url() {
        return "https://127.0.0.1:" + (listener == null ? port : listener.getLocalPort());
    }

    /** The PKCS12 trust store (password STORE_PASSWORD) that holds this run's certificate. */
    public File trustStore() {
        return new File(dir, "truststore.p12");
    }

    /** A socket factory that trusts this server, for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLSocketFactory clientSocketFactory() {
        return clientContext.getSocketFactory();
    }

    /** The OTP last sent to this address and not yet used: kind is "email" or "phone". */
    public String otp(String kind, String address) {
        return core.otp(kind, address);
    }

    /** The card's own web flow (card SDK host) authenticated this citizen for the transaction asid. */
    public boolean authenticate(String asid, String cnie) {
        return core.authenticate(asid, cnie);
    }

    /** What the app sent of a chip file ("F001", "F002", "F003") in a reading session, as JSON text, or null. */
    public String chipFile(String sessionId, String file) {
        return core.chipFile(sessionId, file);
    }

    /** How long an enrolment or PUK request stays under review before it is ready. */
    public void setReviewMillis(long millis) {
        core.reviewMillis = millis;
    }

    /** Each OIDC transaction is opened at the card SDK's host, which gives its asid, as the back office does. */
    public void openTransactionsAt(java.util.function.Supplier<String> cardHost) {
        core.cardHost = cardHost;
    }

    /** The DESede key of the card's key file that guards a chip file ("F001", "F002", "F003"). */
    public static byte[] cardKey(String cardId, String file) {
        return Core.cardKey(cardId, file);
    }

    /** The server knows this citizen from an earlier enrolment: identity and account with its password. */
    public void enrolled(String cnie, String lastname, String firstname, String password) {
        core.enrolled(cnie, lastname, firstname, password);
    }

    /** What the basket of this cookie text holds: "password", or "email"/"phone" once validated by OTP. */
    public String basket(String cookie, String what) {
        return core.basketValue(cookie(cookie), what);
    }

    /**
     * A request of this citizen ("new" enrolment or "update"), pending as the facial recognition
     * request leaves it once the card has been read: its number and its session id.
     */
    public String[] enrolmentRequest(String cnie, String type) {
        return core.enrolmentRequest(cnie, type);
    }

    // ------------------------------------------------------------------ HTTP

    /** One request as read from the connection. */
    private static final class Request {
        String method;
        String path;
        String query;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name);
        }
    }

    private void accept(ServerSocket on, ExecutorService workers) {
        while (!on.isClosed()) {
            try {
                Socket socket = on.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException | RuntimeException e) {
                if (!on.isClosed()) log("accept failed: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Request req = read(in, out);
            if (req != null) {
                write(out, handle(req));
            }
        } catch (IOException e) {
            log("connection dropped: " + e);
        }
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        if (parts.length != 3) throw new IOException("bad request line " + line);
        Request req = new Request();
        req.method = parts[0];
        int q = parts[1].indexOf('?');
        req.path = q < 0 ? parts[1] : parts[1].substring(0, q);
        req.query = q < 0 ? null : parts[1].substring(q + 1);
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                line(in);
            }
            req.body = body.toByteArray();
        } else if (req.header("Content-Length") != null) {
            req.body = in.readNBytes(Integer.parseInt(req.header("Content-Length")));
        }
        return req;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Core.Reply reply) throws IOException {
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.code).append(' ').append(reason(reply.code))
            .append("\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: ").append(body.length)
            .append("\r\nConnection: close\r\n");
        if (reply.cookie != null) head.append("Set-Cookie: ").append(reply.cookie).append("\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 412: return "Precondition Failed";
            case 429: return "Too Many Requests";
            default: return "Internal Server Error";
        }
    }

    private Core.Reply handle(Request req) {
        Core.Reply reply;
        String path = req.path.replaceAll("/+", "/");
        try {
            if (path.equals("/lkms") || path.startsWith("/lkms/")) {
                JsonObject refused = new JsonObject();
                refused.addProperty("errorCode", ErrorCode.ACTIVATION_REFUSED.name());
                refused.addProperty("message", ErrorCode.ACTIVATION_REFUSED.getMessage());
                reply = new Core.Reply(403, refused);
            } else {
                reply = route(req.method, path.startsWith("/") ? path.substring(1) : path, req);
            }
        } catch (RuntimeException e) {
            log("error on " + req.method + " " + path + ": " + e);
            reply = Core.error(400, "E_GENERAL_ERROR");
        }
        log(req.method + " " + path + " -> " + reply.code);
        return reply;
    }

    private Core.Reply route(String method, String path, Request ex) {
        String reader = "macnie/v1/reader/";
        String oidc = "macnie/v2/oidc/";
        String puk = "macnie/v2/request/puk/";
        boolean get = method.equals("GET");
        if (get) {
            if (path.equals(reader + "version/android")) return core.version();
            if (path.equals(reader + "create/enrollsession")) return core.createEnrollSession();
            if (path.equals(reader + "basket/pfcp")) return core.pfcp();
            if (path.equals(reader + "basket/operationcode")) return core.operationCode(cookie(ex.header("Cookie")));
            if (path.equals(oidc + "init")) return core.oidcInit(opCode(ex.query));
            if (path.startsWith(oidc + "operation/")) return core.oidcOperation(last(path));
            if (path.startsWith(oidc + "token/")) return core.oidcToken(last(path));
        } else if (method.equals("POST")) {
            JsonObject req = body(ex.body);
            String auth = ex.header("Authorization");
            switch (path.startsWith(reader + "enroll/facialrecoreq/") ? reader + "enroll/facialrecoreq/"
                : path.startsWith(reader + "enroll/validate/") ? reader + "enroll/validate/" : path) {
                case "macnie/v1/reader/create/authsession": return core.createAuthSession(req);
                case "macnie/v1/reader/store/pdf417": return core.storePdf417(req);
                case "macnie/v1/reader/store/cryptogram": return core.storeCryptogram(req);
                case "macnie/v1/reader/store/lastresult": return core.storeLastResult(req);
                case "macnie/v1/reader/store/password": return core.storePassword(req);
                case "macnie/v1/reader/store/facialscore": return core.storeFacialScore(req);
                case "macnie/v1/reader/auth/failed": return core.authFailed(req);
                case "macnie/v1/reader/enroll/facialrecoreq/": return core.facialRecoRequest(last(path), req);
                case "macnie/v1/reader/enroll/status": return core.enrollStatus(req);
                case "macnie/v1/reader/enroll/validate/": return core.enrollValidate(last(path), req);
                case "macnie/v1/reader/basket/init": return core.basketInit(req);
                case "macnie/v2/request/puk/create/mobile": return core.pukCreate(auth, req);
                case "macnie/v2/request/puk/check": return core.pukCheck(req);
                case "macnie/v2/request/puk/get": return core.pukGet(auth, req);
                case "macnie/v2/request/puk/done": return core.pukDone(auth, req);
                default:
                    if (path.startsWith(reader + "basket/")) {
                        return core.basket(cookie(ex.header("Cookie")), last(path), req, ex.header("lang"));
                    }
            }
        }
        return Core.error(404, "E_GENERAL_ERROR");
    }

    private static String last(String path) {
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
    }

    /** The opCode of the query, sent unencoded: leading '+' signs are dropped. */
    private static String opCode(String rawQuery) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("opCode=")) {
                return URLDecoder.decode(pair.substring(7).replaceFirst("^\\++", ""), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The basket id of the Cookie header, which carries the whole Set-Cookie text back. */
    private static String cookie(String header) {
        if (header == null) return null;
        Matcher m = Pattern.compile("session=([-0-9a-zA-Z]+)").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static JsonObject body(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private synchronized void log(String line) {
        String out = "[app-server " + LocalTime.now() + "] " + line;
        System.out.println(out);
        try (PrintWriter w = new PrintWriter(new FileOutputStream(new File(dir, "app-server.log"), true), true,
            StandardCharsets.UTF_8)) {
            w.println(out);
        } catch (IOException e) {
            System.out.println("[app-server] cannot write the log: " + e);
        }
    }
}
