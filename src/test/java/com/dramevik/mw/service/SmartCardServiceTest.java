package com.dramevik.mw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import app.card.file.CardUtils;
import app.crypto.util.Base64Util;
import app.crypto.util.HexUtil;
import app.crypto.util.PublicKeyCodec;
import app.smartcard.command.EstablishConnexionCommand;

import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;
import com.dramevik.mdw.standin.DataObjectCard;
import com.dramevik.mdw.standin.MemoryCard;

import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.json.Json;
import javax.json.JsonObject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The web connector as a web page uses it: the service started from an intent with a result
 * receiver, a WebSocket client on 127.0.0.1 that establishes the ciphered session and sends card
 * commands, and the stand-in card behind the NFC reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartCardServiceTest.MemoryCardIsoDep.class)
public class SmartCardServiceTest {

    /** Puts the stand-in card behind IsoDep. */
    @Implements(IsoDep.class)
    public static class MemoryCardIsoDep extends ShadowIsoDep {
        static IVirtualCard card;
        static boolean extendedLength = true;

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            return card.transmit(new CommandAPDU(data)).getBytes();
        }

        @Implementation
        @Override
        protected boolean isExtendedLengthApduSupported() {
            return extendedLength;
        }

        @Implementation
        protected byte[] getHistoricalBytes() {
            return card.getATR().getHistoricalBytes();
        }
    }

    static final String READER = "NFC Reader";
    static final String LDS = "A00000024710FF";
    // DG1: the MRZ (5F1F) in its template (61)
    static final byte[] DG1 = HexUtil.hexToBytes("61105F1F0D49443C3C303132333435363738");

    // a data object the card answers to GET DATA (tag 7E)
    static final byte[] DISCOVERY = HexUtil.hexToBytes("7E0A4F08A000000308000010");
    static final String MRZ = "IDUTO0123456789";

    ServiceController<SmartCardService> service;
    final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    // what the service asks its host (the app) to capture
    final BlockingQueue<Bundle> captures = new LinkedBlockingQueue<>();
    Client client;
    SecretKey key;

    @Before
    public void startService() throws Exception {
        MemoryCardIsoDep.card = new DataObjectCard(new MemoryCard().application(HexUtil.hexToBytes(LDS), new byte[] {0x6F, 0x00})
                .file(new byte[] {0x01, 0x01}, DG1)
                .pin(0x81, "1234".getBytes(StandardCharsets.US_ASCII), 3))
                .object(new byte[] {0x7E}, DISCOVERY);
        MemoryCardIsoDep.extendedLength = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(page)).setEnabled(true);

        service = Robolectric.buildService(SmartCardService.class, start()).create();
        service.get().attach(page);
        service.startCommand(0, 1);
        assertTrue("the connector did not start", SmartCardService.started);
        client = Client.open();
    }

    @After
    public void stopService() throws Exception {
        if (client != null) {
            client.closeBlocking();
        }
        service.destroy();
    }

    @Test
    public void commandsAnswerThroughTheStartedService() throws Exception {
        JsonObject version = client.ask("{\"action\":\"Version\",\"nonce\":\"n1\",\"src\":\"page\"}");
        assertEquals("2.7.0-ext", version.getJsonObject("data").getString("productVersion"));
        assertEquals("n1", version.getString("nonce"));
        assertEquals("webconnectorsrv", version.getString("src"));

        establish("n2");
        assertEquals(READER, ask("n3", "SCardListReaders", "{}").getJsonObject("data").getJsonArray("readers").getString(0));
        insertCard();

        // no card session before the connect
        JsonObject early = ask("n4", "ReadFile", "{\"reader\":\"" + READER + "\",\"fileid\":\"0101\"}");
        assertEquals(3333, early.getJsonObject("data").getJsonObject("data").getInt("code"));
        JsonObject connected = ask("n4", "SCardConnect", "{\"reader\":\"" + READER + "\"}");
        assertEquals(HexUtil.bytesToHex(MemoryCardIsoDep.card.getATR().getHistoricalBytes()),
                connected.getJsonObject("data").getString("ATR"));
        JsonObject selected = ask("n5", "SelectApplication", "{\"reader\":\"" + READER + "\",\"aid\":\"" + LDS + "\"}");
        assertTrue(selected.toString(), selected.getBoolean("success"));
        JsonObject file = ask("n5", "ReadFile", "{\"reader\":\"" + READER + "\",\"fileid\":\"0101\"}");
        assertEquals(HexUtil.bytesToHex(DG1), file.getJsonArray("data").getJsonObject(0).getString("data"));

        // the PIN (reference 81) through the card's VERIFY: a wrong one is refused, the right one taken
        String verify = "{\"reader\":\"" + READER + "\",\"cmdApdu\":[{\"APDU\":\"0020008104%s\",\"SW\":\"9000\"}]}";
        JsonObject wrong = ask("n6", "SCardTransmitAPDU", String.format(verify, HexUtil.bytesToHex("0000".getBytes(StandardCharsets.US_ASCII))));
        assertFalse(wrong.getBoolean("success"));
        // a request refused partway (its second entry has no APDU) leaves no APDU for the next one
        assertFalse(ask("n6", "SCardTransmitAPDU", "{\"reader\":\"" + READER + "\",\"cmdApdu\":[{\"APDU\":\"002000810430303030\",\"SW\":\"9000\"},{\"SW\":\"9000\"}]}").getBoolean("success"));
        JsonObject right = ask("n7", "SCardTransmitAPDU", String.format(verify, HexUtil.bytesToHex("1234".getBytes(StandardCharsets.US_ASCII))));
        assertTrue(right.toString(), right.getBoolean("success"));

        // the stand-in card holds no key: signing answers the error, not a signature
        JsonObject signed = ask("n8", "Sign", "{\"reader\":\"" + READER + "\",\"keyid\":1,\"algorithmid\":64,\"data\":\"00112233\"}");
        assertFalse(signed.getBoolean("success"));

        // a second start is refused while the connector runs
        service.withIntent(start()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(Activity.RESULT_CANCELED), results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void sessionCardAndCaptureCommandsAnswer() throws Exception {
        establish("n1");
        insertCard();
        String reader = "{\"reader\":\"" + READER + "\"";
        assertTrue(ask("n2", "SCardConnect", reader + "}").getBoolean("success"));
        // a reconnect leaves the card, which stayed on the reader, connected in a new session for the commands below
        assertTrue(ask("n2", "SCardReconnect", reader + ",\"isWarmReset\":true}").getBoolean("success"));
        // the page leaves the holder's photo in the session: CaptureBio takes it as its reference
        assertTrue(ask("n3", "SetCardParameters", reader + ",\"data\":{\"DG2\":\"0A0B\",\"LANGUAGE\":\"fr\"}}").getBoolean("success"));
        JsonObject data = ask("n4", "GetData", reader + ",\"objectid\":\"7E\"}");
        assertEquals(HexUtil.bytesToHex(DISCOVERY), data.getJsonArray("data").getJsonObject(0).getString("data"));
        assertTrue(ask("n5", "AuthenticateCard", reader + "}").getBoolean("success"));

        // the LDS application: closing its secure channel resets it and selects it again
        assertTrue(ask("n6", "SelectApplication", reader + ",\"aid\":\"" + LDS + "\"}").getBoolean("success"));
        assertTrue(ask("n7", "CloseSecureChannel", reader + "}").getBoolean("success"));

        // after the disconnect the reader holds no card session
        assertTrue(ask("n8", "SCardDisconnect", reader + "}").getBoolean("success"));
        assertEquals(3333, ask("n9", "ReadFile", reader + ",\"fileid\":\"0101\"}").getJsonObject("data").getJsonObject("data").getInt("code"));

        // the host (the app) captures the MRZ on the service's request
        tell("n10", "CaptureMrz", reader + "}");
        assertEquals("MRZ_CAPTURE", capture("android.intent.action.MRZ_CAPTURE", true, MRZ, 0).getString("command"));
        assertEquals(MRZ, answer("n10").getJsonObject("data").getString("MRZ"));

        // a face capture against the photo set above; the host's refusal reaches the page with its code
        tell("n11", "CaptureBio", reader + ",\"reference\":\"DG2\",\"type\":\"CAPTURE\",\"options\":{\"livenessType\":\"PASSIVE\"}}");
        assertEquals("0A0B", capture("android.intent.action.FACE_AUTHENTICATE", false, "", 5).getString("data"));
        JsonObject face = answer("n11").getJsonObject("data").getJsonObject("data");
        assertEquals(11814, face.getInt("code"));
        assertEquals(5, face.getJsonObject("error_detail").getInt("code"));
    }

    @Test
    public void aCaptureTakesTheSessionLanguageWithItsCountry() throws Exception {
        establish("n1");
        String reader = "{\"reader\":\"" + READER + "\"";
        assertTrue(ask("n2", "SetCardParameters", reader + ",\"data\":{\"LANGUAGE\":\"fr_FR\"}}").getBoolean("success"));
        tell("n3", "CaptureMrz", reader + "}");
        assertEquals("fr_FR", capture("android.intent.action.MRZ_CAPTURE", true, MRZ, 0).getString("locale"));
        assertEquals(MRZ, answer("n3").getJsonObject("data").getString("MRZ"));
    }

    @Test
    public void refusesWhatTheCardOrTheSessionCannotDo() throws Exception {
        // a tag without extended-length APDUs: its open session still counts as connected
        MemoryCardIsoDep.extendedLength = false;
        establish("n1");
        insertCard();
        String reader = "{\"reader\":\"" + READER + "\"";
        assertTrue(ask("n2", "SCardConnect", reader + "}").getBoolean("success"));
        // an unsupported parameter fails the command
        assertEquals(11265, ask("n3", "SetCardParameters", reader + ",\"data\":{\"XX\":\"1\"}}")
                .getJsonObject("data").getJsonObject("data").getInt("code"));
        // a data object the card lacks: the card's status word is the cause
        JsonObject data = ask("n4", "GetData", reader + ",\"objectid\":\"7F\"}").getJsonArray("data").getJsonObject(0);
        assertEquals("6A88", data.getString("SW"));
        assertEquals(11264, data.getInt("code"));
        // a card that lists no credential, and one that opens no secure channel
        assertEquals(7169, ask("n5", "Authenticate", reader + ",\"credentialID\":\"81\",\"credentialType\":\"AlphaNumericPin\",\"credentialValue\":\"1234\"}")
                .getJsonObject("data").getJsonObject("data").getInt("code"));
        assertEquals(11805, ask("n6", "OpenSecureChannel", reader + ",\"smMode\":\"PACE\",\"secret\":{\"credentialType\":\"CAN\",\"credentialValue\":\"123456\"}}")
                .getJsonObject("data").getJsonObject("data").getInt("code"));
    }

    @Test
    public void refusesAMessageWithoutNonceOrSource() throws Exception {
        JsonObject noNonce = client.ask("{\"action\":\"Version\",\"src\":\"page\"}");
        assertFalse(noNonce.getBoolean("success"));
        assertEquals(11009, noNonce.getJsonObject("data").getJsonObject("data").getInt("code"));
        JsonObject noSource = client.ask("{\"action\":\"Version\",\"nonce\":\"n1\"}");
        assertFalse(noSource.getBoolean("success"));
        assertEquals(7173, noSource.getJsonObject("data").getJsonObject("data").getInt("code"));
    }

    @Test
    public void onceCipheredRefusesPlainAndAlteredMessages() throws Exception {
        establish("n1");
        JsonObject plain = client.ask("{\"action\":\"Version\",\"nonce\":\"n2\",\"src\":\"page\"}");
        assertEquals(7173, plain.getJsonObject("data").getJsonObject("data").getInt("code"));

        JsonObject sealed = seal("n3", "{\"action\":\"Version\"}");
        String tag = sealed.getString("authtag");
        String altered = (tag.charAt(0) == '0' ? "1" : "0") + tag.substring(1);
        JsonObject refused = client.ask(Json.createObjectBuilder(sealed).add("authtag", altered).build().toString());
        assertEquals(7173, refused.getJsonObject("data").getJsonObject("data").getInt("code"));
    }

    Intent start() {
        return new Intent(RuntimeEnvironment.getApplication(), SmartCardService.class)
                .putExtra(Constants.KEY_RESULT_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        results.add(resultCode);
                        if (resultCode == Activity.RESULT_OK) {
                            captures.add(resultData);
                        }
                    }
                });
    }

    /** EstablishConnexion as the page does it: ECDH on P-384, then the two HMAC steps keyed by the nonce. */
    void establish(String nonce) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new EstablishConnexionCommand().curveSpec);
        KeyPair pair = generator.generateKeyPair();
        JsonObject answer = client.ask("{\"action\":\"EstablishConnexion\",\"nonce\":\"" + nonce + "\",\"src\":\"page\",\"data\":{\"publicKey\":\""
                + java.util.Base64.getEncoder().encodeToString(PublicKeyCodec.encodePublicKey(pair.getPublic())) + "\"}}");
        assertTrue(answer.toString(), answer.getBoolean("success"));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH", "BC");
        agreement.init(pair.getPrivate());
        agreement.doPhase(PublicKeyCodec.decodePublicKey(Base64Util.decode(answer.getJsonObject("data").getString("publicKey"), 0),
                new EstablishConnexionCommand().curveSpec), true);
        Mac first = Mac.getInstance("HmacSHA256");
        first.init(new SecretKeySpec(nonce.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        Mac second = Mac.getInstance("HmacSHA256");
        second.init(new SecretKeySpec(first.doFinal(agreement.generateSecret()), "HmacSHA256"));
        key = new SecretKeySpec(second.doFinal("WebConnector\u0001".getBytes(StandardCharsets.UTF_8)), "AES");
    }

    JsonObject seal(String nonce, String message) throws Exception {
        byte[] sealed = CardUtils.encryptAesGcm(message, key, CardUtils.deriveKeyPbkdf2(nonce.toCharArray(), nonce.getBytes(StandardCharsets.UTF_8)));
        return Json.createObjectBuilder().add("nonce", nonce).add("src", "page")
                .add("authtag", HexUtil.bytesToHex(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length)))
                .add("data", HexUtil.bytesToHex(Arrays.copyOfRange(sealed, 0, sealed.length - 16))).build();
    }

    /** The holder puts the card on the reader: the page hears of it. */
    void insertCard() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).dispatchTagDiscovered(tag());
        JsonObject event = Json.createReader(new StringReader(client.next())).readObject();
        assertEquals("Inserted", event.getJsonObject("data").getString("event"));
    }

    /** A ciphered command and its deciphered answer. */
    JsonObject ask(String nonce, String action, String data) throws Exception {
        tell(nonce, action, data);
        return answer(nonce);
    }

    void tell(String nonce, String action, String data) throws Exception {
        client.send(seal(nonce, "{\"action\":\"" + action + "\",\"data\":" + data + "}").toString());
    }

    /** The host's part in a capture: takes the service's request and broadcasts its result, as the app does. */
    Bundle capture(String action, boolean success, String data, int code) throws Exception {
        Bundle request = null;
        for (int wait = 0; request == null && wait < 200; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = captures.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the service asked no capture", request);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setClassName(RuntimeEnvironment.getApplication(), "com.dramevik.mw.service.server.BroadcastMsgReceiver")
                .putExtra("success", success).putExtra("data", data).putExtra("code", code));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    JsonObject answer(String nonce) throws Exception {
        JsonObject answer = Json.createReader(new StringReader(client.next())).readObject();
        assertEquals(nonce, answer.getString("nonce"));
        byte[] plain = CardUtils.decryptAesGcm(HexUtil.hexToBytes(answer.getString("data") + answer.getString("authtag")), key,
                CardUtils.deriveKeyPbkdf2(nonce.toCharArray(), nonce.getBytes(StandardCharsets.UTF_8)));
        return Json.createReader(new StringReader(new String(plain, StandardCharsets.UTF_8))).readObject();
    }

    public static Tag tag() {
        // a tag with the IsoDep technology (TagTechnology.ISO_DEP is 3)
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[] {3}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    /** The page's WebSocket client, trusting the connector's certificate. */
    static class Client extends WebSocketClient {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        Client() {
            super(URI.create("wss://127.0.0.1:9002"));
            // the library's selector (doWrite) resets interest to READ after a worker queued a send, so
            // an answer can wait for the connection's next frame: a ping every 2 s brings it out
            setConnectionLostTimeout(2);
        }

        static Client open() throws Exception {
            SSLContext tls = SSLContext.getInstance("TLSv1.2");
            tls.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String type) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String type) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            for (int attempt = 0; ; attempt++) {
                Client client = new Client();
                client.setSocketFactory(tls.getSocketFactory());
                if (client.connectBlocking(5, TimeUnit.SECONDS)) {
                    return client;
                }
                if (attempt == 20) {
                    throw new AssertionError("the connector does not answer on 127.0.0.1:9002");
                }
                Thread.sleep(250);
            }
        }

        String next() throws InterruptedException {
            String message = messages.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", message);
            return message;
        }

        JsonObject ask(String message) throws InterruptedException {
            send(message);
            return Json.createReader(new StringReader(next())).readObject();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
