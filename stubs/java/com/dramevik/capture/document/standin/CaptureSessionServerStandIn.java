package com.dramevik.capture.document.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote document capture server, which can't be had here: an HTTP server on
 * 127.0.0.1 that holds one capture session. It answers the session's SDK settings (upload URLs on
 * itself, capture, image, recording and document options), stores the media PUT on those URLs
 * (answering their version id), and finishes the session once. A request without the session's API
 * key is refused (401), one for another session is not found (404). Point SessionInfo.baseUrl at
 * url().
 */
public final class CaptureSessionServerStandIn implements AutoCloseable {
    private final HttpServer server;
    private final String sessionId;
    private final String apiKey;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private volatile String finishBody;

    public CaptureSessionServerStandIn(String sessionId, String apiKey) throws IOException {
        this.sessionId = sessionId;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL of the session API, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The media PUT so far, by their name in the upload URL (front, back, video). */
    public Map<String, byte[]> uploads() {
        return Map.copyOf(uploads);
    }

    /** The body of the session's finish request, null before it. */
    public String finishBody() {
        return finishBody;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 3 && path[0].equals("upload") && method.equals("PUT")) {
            // a pre-signed URL: the session's id stands in it in place of a signature
            if (!path[1].equals(sessionId)) {
                send(exchange, 403, "{\"message\":\"Signature does not match.\"}");
                return;
            }
            uploads.put(path[2], body);
            // The version id is built from the name and the body length, so a second PUT of the
            // same size repeats it, and that PUT also replaces the stored body. S3 gives each
            // stored version its own generated id.
            exchange.getResponseHeaders().set("x-amz-version-id", path[2] + "-v" + body.length);
            send(exchange, 200, "");
            return;
        }
        if (path.length != 4 || !path[0].equals("v1") || !path[1].equals("document-sessions")) {
            send(exchange, 400, "{\"message\":\"Unknown request.\"}");
            return;
        }
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("apikey"))) {
            send(exchange, 401, "{\"message\":\"Missing or invalid apiKey header.\"}");
        } else if (!path[2].equals(sessionId)) {
            send(exchange, 404, "{\"message\":\"Session not found.\"}");
        } else if (path[3].equals("sdk-settings") && method.equals("GET")) {
            send(exchange, 200, settings());
        } else if (path[3].equals("finish-session") && method.equals("POST")) {
            if (finishBody != null) {
                send(exchange, 403, "{\"message\":\"Session already finished.\"}");
            } else {
                finishBody = new String(body, StandardCharsets.UTF_8);
                send(exchange, 204, "");
            }
        } else {
            send(exchange, 400, "{\"message\":\"Unknown request.\"}");
        }
    }

    private String settings() {
        String upload = url() + "upload/" + sessionId + "/";
        // The ttl is only reported; nothing here makes the upload URLs expire, as S3 pre-signed
        // URLs do.
        return "{\"urls\":{\"front\":\"" + upload + "front\",\"back\":\"" + upload + "back\","
                + "\"videoRecord\":\"" + upload + "video\",\"ttl\":3600},"
                + "\"captureOptions\":{\"sideCaptureTimeout\":20000,\"changeSideDelay\":1000},"
                + "\"imageOptions\":{\"format\":\"jpeg\",\"compressionRate\":0.9,\"resolution\":\"1600x1000\"},"
                + "\"recordingOptions\":{\"bitsPerSecond\":2000000,\"fps\":25,\"resolution\":\"1280x720\"},"
                + "\"documentOptions\":{\"docType\":\"ID_CARD\",\"countryCode\":\"MAR\",\"docFormat\":\"ID1\","
                + "\"mandatoryFeatures\":[\"MRZ\"],"
                + "\"docSideRules\":[{\"side\":{\"name\":\"FRONT\"},\"captureFeatures\":[],\"optionalFeatures\":[\"PDF417\"]},"
                + "{\"side\":{\"name\":\"BACK\"},\"captureFeatures\":[\"MRZ\"],\"optionalFeatures\":[]}]}}";
    }

    private static void send(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
