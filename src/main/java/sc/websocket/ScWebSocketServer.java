/*
 * Runs a WebSocket server that turns each text message into one command call and sends back
 * exactly one JSON reply. Each connection gets a SessionContext stored under its remote address
 * text. onMessage decodes the request, deciphering it with AES-GCM when the context holds a key.
 * It then finds the dispatcher command whose name matches the action and runs transmit, execute
 * and result. When the request was deciphered, the reply is enciphered, and nonce and src are
 * added before it is sent. The server also observes CardMonitor and broadcasts reader events to
 * every connection, and it notifies FaceAdapter's observers when a connection error occurs.
 */
package sc.websocket;

import android.os.Bundle;

import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.JsonUtil;
import app.crypto.util.Pair;
import app.crypto.util.StringUtil;
import card.monitor.CardMonitor;
import face.adapter.FaceAdapter;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import session.Command;
import session.CommandDispatcher;
import session.OutputFormat;
import session.SessionContext;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonPatch;
import javax.json.stream.JsonGenerator;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create WebSocket server and handles calls to smart card library
 */
public class ScWebSocketServer extends WebSocketServer implements Observer {
    public static final Logger log = LoggerFactory.getLogger(ScWebSocketServer.class);

    /**
     * Written as src into every reply; when it is empty, every reply is replaced by an
     * ERROR_BUILD_JSON error.
     */
    public final String source;
    /**
     * One session per connection, keyed by the remote socket address text; entries are added in
     * onOpen and removed in onClose.
     */
    public final Map<String, SessionContext> clients = new HashMap<>();
    /**
     * onMessage casts this to CommandDispatcher, so any other Command type causes a
     * ClassCastException on the first message.
     */
    public final Command handler;

    /**
     * Builds a ScWebSocketsServer object
     *
     * @param source  String defines which card source to use
     * @param address Local address of WebSocket server
     * @param cmd     Command handler to linked to WebSocket server
     */
    public ScWebSocketServer(String source, InetSocketAddress address, Command cmd) {
        super(address);
        this.handler = cmd;
        this.source = source;
    }

    /**
     * Defines behaviour when WebSocket server starts
     */
    @Override
    public void onStart() {
        log.debug("onStart");
        log.info("WebSocket Server started successfully");
        setConnectionLostTimeout(0); // disable timeout
        // The second call overrides the first, so the setting that applies is 100.
        setConnectionLostTimeout(100); // allow a maximum of 100 seconds latency
        // From this point, card events reach update and are broadcast to clients.
        CardMonitor.getInstance().addObserver(this);
    }

    /**
     * Defines behaviour when WebSocket server is closed
     */
    @Override
    public void stop() throws InterruptedException {
        log.debug("stop");
        // Removes every observer of CardMonitor, not only this server, before the socket server
        // shuts down.
        CardMonitor.getInstance().deleteObservers();
        super.stop();
        log.info("WebSocket Server Stopped");
    }

    /**
     * Defines behaviour when new client connection opens
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        log.debug("onOpen: new connection to " + conn.getRemoteSocketAddress());
        // When an address is already in the map, the existing session is kept, and messages from
        // the new connection are handled with that existing context because lookup is by address.
        if (clients.containsKey(conn.getRemoteSocketAddress().toString())) {
            log.error("Remote socket address " + conn.getRemoteSocketAddress().toString() + " is already used");
            return;
        }
        clients.put(conn.getRemoteSocketAddress().toString(), new SessionContext(conn));
    }

    /**
     * Defines behaviour when new client connection closes
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        log.debug("onClose: connection closed " + conn.getRemoteSocketAddress() + " with exit code " + code + " additional info: " + reason);
        if (!clients.containsKey(conn.getRemoteSocketAddress().toString())) {
            log.warn("Code an unknown websocket: " + conn.getRemoteSocketAddress().toString());
            return;
        }
        // After removal, later messages from this address get a fresh SessionContext that is never
        // stored.
        clients.remove(conn.getRemoteSocketAddress().toString());
    }

    /**
     * Defines behaviour when new client connection messages
     */
    @Override
    public void onMessage(WebSocket conn, String message) {
        log.debug("onMessage: received message from " + conn.getRemoteSocketAddress() + ": " + message);

        // These builders carry the action and nonce out of the decode branches and stay empty when
        // decoding fails early.
        StringBuilder actionStr = new StringBuilder();
        StringBuilder nonceStr = new StringBuilder();
        StringBuilder srcStr = new StringBuilder();
        String decodedMessage = message;
        // Unknown connections get a temporary context that is never added to clients, so flags set
        // on it do not persist.
        SessionContext context = new SessionContext(conn);
        if (clients.containsKey(conn.getRemoteSocketAddress().toString())) {
            context = clients.get(conn.getRemoteSocketAddress().toString());
        }

        // Decode: extract nonce, source and action, deciphering the data when a session key exists
        CommandDispatcher.log.debug("Decode");
        JsonObject json = JsonUtil.parseObject(message);
        // getString with a default returns "" when the key is missing or its value is not a
        // string, and the empty checks below treat that as absent.
        String nonce = json.getString("nonce", "");
        String src = json.getString("src", "");
        nonceStr.append(nonce);
        srcStr.append(src);
        // There are three cases. A missing nonce or src rejects the request. With no session key,
        // the raw message is used as is and its action is read directly. With a key, the request
        // must carry hex authtag and data, which are deciphered into the real message.
        if (nonce.isEmpty() || src.isEmpty()) {
            CommandDispatcher.log.error("Invalid Input: Nonce or Source are missing");
            decodedMessage = "";
        } else if (!context.isKeySet()) {
            actionStr.append(json.getString("action", ""));
        } else {
            String authTag = json.getString("authtag", "");
            String cipherData = json.getString("data", "");
            if (authTag.isEmpty() || cipherData.isEmpty()) {
                CommandDispatcher.log.error("Invalid Input: Authentication Tag or Encrypted Data are missing");
                decodedMessage = "";
            } else if (!StringUtil.isHexString(authTag) || !StringUtil.isHexString(cipherData)) {
                CommandDispatcher.log.error("Invalid Input: Wrong encoding for Authentication Tag or Encrypted Data");
                decodedMessage = "";
            } else {
                try {
                    // The IV is derived from the nonce by PBKDF2, with the nonce used as both
                    // password and salt, so both sides can compute it from the nonce sent in
                    // clear.
                    byte[] iv = CardUtils.deriveKeyPbkdf2(nonce.toCharArray(), nonce.getBytes(StandardCharsets.UTF_8));
                    // Ciphertext and tag are joined with the tag last, the same layout the encode
                    // step below produces; for example 48 hex characters of data plus 32 of tag
                    // give 40 bytes.
                    decodedMessage = new String(CardUtils.decryptAesGcm(HexUtil.hexToBytes(cipherData + authTag), context.secretKey, iv),
                                                StandardCharsets.UTF_8);
                    // Marks the session so that the reply is enciphered too; the flag is set only
                    // after a successful decipher and stays set on a stored context.
                    context.ready = true;
                    CommandDispatcher.log.debug("Decipher " + decodedMessage);
                    json = JsonUtil.parseObject(decodedMessage);
                    actionStr.append(json.getString("action", ""));
                } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | NoSuchPaddingException
                        | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException ex) {
                    // A failed decipher empties the message, which is then answered with
                    // ERROR_INVALID_INPUT below.
                    CommandDispatcher.log.error("An exception occurred", ex);
                    decodedMessage = "";
                }
            }
        }

        String actionString = new String(actionStr);
        String nonceString = new String(nonceStr);

        // Process: find the command matching the action and run it
        CommandDispatcher dispatcher = (CommandDispatcher) handler;
        CommandDispatcher.log.debug("Process");
        String resultMessage;
        // An empty message here covers every decode failure above, as well as an empty plaintext.
        if (decodedMessage.isEmpty()) {
            CommandDispatcher.log.error("Invalid Input: JSON message data is empty");
            resultMessage = CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT));
        } else {
            app.smartcard.command.Command command = null;
            // The first handler whose name equals the action ignoring case is used; an unknown
            // action is answered with ERROR_INVALID_INPUT.
            for (app.smartcard.command.Command candidate : dispatcher.handlers) {
                if (actionString.equalsIgnoreCase(candidate.getName())) {
                    command = candidate;
                    break;
                }
            }
            if (command == null) {
                resultMessage = CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT));
            } else if (!command.transmit(decodedMessage, OutputFormat.JSON)) {
                CommandDispatcher.log.error("Parsing: KO");
                resultMessage = command.result(false, OutputFormat.JSON);
            } else {
                CommandDispatcher.log.info("Parsing: OK");
                // The request nonce is passed as the message identifier.
                if (command.execute(context, dispatcher.cardSource, nonceString)) {
                    CommandDispatcher.log.info("Execute: OK");
                    resultMessage = command.result(true, OutputFormat.JSON);
                } else {
                    CommandDispatcher.log.error("Execute: KO");
                    resultMessage = command.result(false, OutputFormat.JSON);
                }
            }
        }

        // Encode: cipher the response when the request was ciphered
        CommandDispatcher.log.debug("Encode");
        // These checks run after processing and replace whatever reply was built; an empty nonce
        // only occurs when decoding has already failed.
        if (nonceString.isEmpty()) {
            CommandDispatcher.log.error("Invalid Input: Nonce is empty");
            resultMessage = CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_JSON));
        }
        if (resultMessage.isEmpty() || source.isEmpty()) {
            CommandDispatcher.log.error("Invalid Input: JSON response data is empty");
            resultMessage = CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_BUILD_JSON));
        }
        // The reply is enciphered only when this context has been marked ready by a decipher, in
        // this or an earlier message on a stored context, and still holds a key; otherwise it goes
        // out as plain JSON.
        if (context.ready && context.isKeySet()) {
            CommandDispatcher.log.debug("Encipher " + resultMessage);
            String authTag = "";
            String cipherData;
            try {
                // Uses the same nonce-derived IV as the request, so each reply is enciphered with
                // the IV of the request it answers.
                byte[] iv = CardUtils.deriveKeyPbkdf2(nonceString.toCharArray(), nonceString.getBytes(StandardCharsets.UTF_8));
                byte[] ciphered = CardUtils.encryptAesGcm(resultMessage, context.secretKey, iv);
                // The last 16 bytes are the authentication tag
                authTag = HexUtil.bytesToHex(Arrays.copyOfRange(ciphered, ciphered.length - 16, ciphered.length));
                // The remaining bytes are the ciphertext; for example a 58-byte result becomes 42
                // data bytes (84 hex characters) and a 16-byte tag (32 hex characters).
                cipherData = HexUtil.bytesToHex(Arrays.copyOfRange(ciphered, 0, ciphered.length - 16));
            } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException | NoSuchPaddingException
                    | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException ex) {
                CommandDispatcher.log.error("An exception occurred", ex);
                cipherData = "";
            }
            // After an exception authTag is still empty, so the ERROR_BUILD_JSON error is sent
            // unenciphered.
            if (!authTag.isEmpty() && !cipherData.isEmpty()) {
                StringWriter cipherWriter = new StringWriter();
                JsonGenerator cipherGenerator = Json.createGenerator(cipherWriter);
                cipherGenerator.writeStartObject().write("authtag", authTag).write("data", cipherData).writeEnd();
                cipherGenerator.close();
                resultMessage = cipherWriter.toString();
            } else {
                resultMessage = CardUtils.toErrorJson(new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_BUILD_JSON));
            }
        }

        StringWriter stringWriter = new StringWriter();
        // JSON Patch add sets /nonce and /src at the top level and replaces any existing members,
        // so every reply, enciphered or not, carries the request nonce and this server's source;
        // the reply must parse as a JSON object.
        JsonPatch patch = Json.createPatchBuilder().add("/nonce", nonceString).add("/src", source).build();
        JsonGenerator jsonGenerator = Json.createGenerator(stringWriter);
        jsonGenerator.write(patch.apply(JsonUtil.parseObject(resultMessage)).asJsonObject());
        jsonGenerator.close();
        String data = stringWriter.toString();

        log.debug("Sending data = " + data);
        // Exactly one reply is sent for each text message, whether or not it is an error.
        conn.send(data);
    }

    /**
     * Defines behaviour when new client connection errors
     */
    @Override
    public void onError(WebSocket conn, Exception ex) {
        log.error("onError: an error occurred on connection " + ((conn == null) ? "" : conn.getRemoteSocketAddress()), ex);
        // Every connection error pushes an empty Bundle to FaceAdapter's observers; conn may be
        // null here, which the log line allows for.
        FaceAdapter.getInstance().setChanged();
        FaceAdapter.getInstance().notifyObservers(new Bundle());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Binary frames are only logged and get no reply.
        log.debug("onMessage: received ByteBuffer from " + conn.getRemoteSocketAddress());
    }

    /**
     * Defines behaviour when Java observable changes
     */
    @Override
    public void update(Observable o, Object arg) {
        log.debug("update");
        // Only Pair arguments are handled: first is the reader name and second is the event text.
        // The event is broadcast to all connections without nonce, src or encipherment.
        if (arg instanceof Pair) {
            Pair pair = (Pair) arg;
            String event = (String) pair.second;
            String keyId = (String) pair.first;
            String data;
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jsonGenerator = Json.createGenerator(stringWriter);
            jsonGenerator.writeStartObject()
                    .write("action", "ScEvent")
                    .writeStartObject("data")
                    .write("event", event)
                    .write("reader", keyId)
                    .writeEnd()
                    .write("success", true)
                    .writeEnd();
            jsonGenerator.close();
            data = stringWriter.toString();
            log.debug("Sending data = " + data);
            broadcast(data);
        }
    }
}
