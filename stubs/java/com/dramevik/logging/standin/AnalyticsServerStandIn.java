package com.dramevik.logging.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics (logging) server, which can't be had here: an HTTP server on
 * 127.0.0.1 that takes the logger's batches (POST /smartsdk, a JSON object with additionalInfo,
 * deviceInfo and events), keeps each event and the API key it came with, and answers with the
 * status set by answerWith (200 unless told otherwise).
 */
public final class AnalyticsServerStandIn implements AutoCloseable {
    private final HttpServer server;
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> apiKeys = Collections.synchronizedList(new ArrayList<>());
    private volatile int status = 200;

    public AnalyticsServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/smartsdk", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int answer = status;
            if (answer < 300) {
                JsonObject batch = JsonParser.parseString(body).getAsJsonObject();
                for (JsonElement event : batch.getAsJsonArray("events")) {
                    events.add(event.getAsJsonObject());
                }
                apiKeys.add(exchange.getRequestHeaders().getFirst("apikey"));
            }
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
    }

    /** The base URL to give the logger's configuration as its host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void answerWith(int status) {
        this.status = status;
    }

    /** The events received so far, in order. */
    public List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public List<String> apiKeys() {
        return new ArrayList<>(apiKeys);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
