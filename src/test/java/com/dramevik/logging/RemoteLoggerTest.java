/*
 * Tests RemoteLogger against a local analytics server object that records each posted event and
 * API key and can be told which HTTP status to answer. logger() builds a Configuration with the
 * server's URL and one apikey entry, and send() starts a send and waits for one of its two
 * callbacks to put an outcome on a shared queue. The tests check that delivered events leave the
 * buffer, that a refused batch stays buffered for the next send, and that an event saved while a
 * batch is in flight goes out in the following batch.
 */
package com.dramevik.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dramevik.logging.model.LicenseInfo;
import com.dramevik.logging.model.events.Event;
import com.dramevik.logging.model.identifiers.LogIdentifier;
import com.dramevik.logging.network.Network;
import com.dramevik.logging.standin.AnalyticsServerStandIn;
import com.dramevik.logging.strategy.RegisteredSendingStrategy;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both callbacks write here; the capacity of 4 exceeds what any test adds before polling, and
     * add would throw if the queue were full.
     */
    private final BlockingQueue<String> outcomes = new ArrayBlockingQueue<>(4);

    private RemoteLogger logger(AnalyticsServerStandIn server) {
        Configuration config = new Configuration(server.url(), Collections.singletonMap("apikey", "key-1"),
                Network.DEFAULT, Collections.emptyMap(), new LicenseInfo("profile", "v3"));
        return RemoteLogger.newInstance(context, config, new LogIdentifier() {
            @Override
            public String getId() {
                return "test";
            }

            @Override
            public String getVersion() {
                return "1";
            }
        });
    }

    private String send(RemoteLogger logger) throws InterruptedException {
        // The success callback records "sent", the failure callback the exception message, and
        // String.valueOf turns a null message into "null".
        logger.send(() -> {
            outcomes.add("sent");
            return Unit.INSTANCE;
        }, e -> {
            outcomes.add(String.valueOf(e.getMessage()));
            return Unit.INSTANCE;
        });
        // Waits up to 20 s for one outcome, since the callbacks can come later than send returns;
        // a timeout gives null and fails the assertion.
        String outcome = outcomes.poll(20, TimeUnit.SECONDS);
        assertTrue("no outcome", outcome != null);
        return outcome;
    }

    @Test
    public void bufferedEventsReachTheServerOnce() throws Exception {
        try (AnalyticsServerStandIn server = new AnalyticsServerStandIn()) {
            RemoteLogger logger = logger(server);
            logger.saveEvent("CAPTURE_STARTED");
            // Two buffered events, the second carrying a status attribute that the server must
            // receive as a top-level field of that event.
            logger.saveEvent("CAPTURE_RESULT", Collections.singletonMap("status", "OK"));

            assertEquals("sent", send(logger));
            List<JsonObject> events = server.events();
            assertEquals(2, events.size());
            assertEquals("CAPTURE_STARTED", events.get(0).get("type").getAsString());
            assertEquals("OK", events.get(1).get("status").getAsString());
            assertEquals(Collections.singletonList("key-1"), server.apiKeys());
            // what the server took is no longer buffered
            assertEquals("No events to send", send(logger));
        }
    }

    @Test
    public void refusedBatchStaysBufferedForTheNextSend() throws Exception {
        try (AnalyticsServerStandIn server = new AnalyticsServerStandIn()) {
            RemoteLogger logger = logger(server);
            logger.saveEvent("CAPTURE_STARTED");
            // The first send is answered with 500 and its failure message must name that status;
            // the event has to still be buffered, so the send after the server answers 200
            // delivers it and the server records one event.
            server.answerWith(500);
            assertTrue(send(logger).contains("500"));
            server.answerWith(200);
            assertEquals("sent", send(logger));
            assertEquals(1, server.events().size());
        }
    }

    @Test
    public void eventSavedWhileABatchIsInFlightIsSentNext() throws Exception {
        try (AnalyticsServerStandIn server = new AnalyticsServerStandIn()) {
            RemoteLogger logger = logger(server);
            // the first event sends its batch, and a second one is saved before the answer is taken
            logger.registerStrategy(new RegisteredSendingStrategy() {
                @Override public void onRegistered() {}
                @Override public void onUnregistered() {}
                @Override public void onEvent(Event event) {
                    if (event.getType().equals("CAPTURE_STARTED")) {
                        logger.send(() -> {
                            outcomes.add("sent");
                            return Unit.INSTANCE;
                        }, e -> Unit.INSTANCE);
                        logger.saveEvent("CAPTURE_RESULT");
                    }
                }
            });
            logger.saveEvent("CAPTURE_STARTED");
            assertEquals("sent", outcomes.poll(20, TimeUnit.SECONDS));

            // The follow-up send must carry CAPTURE_RESULT, making it the second of the two events
            // the server holds.
            assertEquals("sent", send(logger));
            List<JsonObject> events = server.events();
            assertEquals(2, events.size());
            assertEquals("CAPTURE_RESULT", events.get(1).get("type").getAsString());
        }
    }
}
