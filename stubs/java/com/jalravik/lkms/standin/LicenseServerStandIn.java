package com.jalravik.lkms.standin;

import com.sun.net.httpserver.HttpServer;
import com.zenlania.lkms.shared.dto.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the licence server (LKMS), which can't be had here: an HTTP server on 127.0.0.1
 * that reads each licence request and always refuses it (HTTP 403 with an error code). It grants
 * no licence and holds no key. Start it, point the licence manager at url(), and close it.
 */
public final class LicenseServerStandIn implements AutoCloseable {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public LicenseServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            requests.incrementAndGet();
            ErrorCode code = ErrorCode.ACTIVATION_REFUSED;
            byte[] answer = ("{\"errorCode\":\"" + code.name() + "\",\"message\":\"" + code.getMessage() + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/lkms";
    }

    /** How many licence requests it has refused. */
    public int requests() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
