/*
 * Validates a JSON sign request, passes the reader name, key id, algorithm name and payload to the
 * reader terminal's sign call, and formats the returned signature as JSON. parseJson fills the
 * input fields that execute reads, execute clears them after the call and fills output, and result
 * reads output, so the calls must run as parseJson, execute, result on the same instance. Every
 * validation failure stores an ERROR_INVALID_COMMAND status in the shared StatusHolder, and result
 * reports that status when asked for a failure reply.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.StringUtil;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

/**
 * Call Sc.Sign command
 *
 */
public class SignCommand extends BaseCommand {
    public static final Logger log = LoggerFactory.getLogger(SignCommand.class);

    // Input
    public String reader = "";
    /**
     * Only the low eight bits of the JSON keyid are kept by the byte cast in parseJson, so 257
     * becomes 1 and 200 becomes -56; execute resets it to 0.
     */
    public byte keyId = 0;
    /**
     * Key into algorithms; parseJson only accepts ids present there, so the lookup in execute
     * always finds a name after a successful parse.
     */
    public int algorithmId = 0;

    /**
     * Raw payload decoded from the request's hex string; it is emptied again after each execute.
     */
    public byte[] data = new byte[0];

    // Output
    public StringBuilder output = new StringBuilder();

    // Utility attributes
    public Map<Integer, String> algorithms;

    /**
     * Builds a SignCommand object
     */
    public SignCommand() {
        super("Sign", "android.intent.action.SC_SIGN");
        // Maps numeric algorithm ids from requests to the JCA signature algorithm names passed to
        // sign; for example algorithmid 64 (0x40) selects SHA256withRSA, and 4161 (0x1041) selects
        // NONEwithECDSA. Ids not listed are rejected in parseJson.
        algorithms = new HashMap<>();
        algorithms.put(0x1, "NONEwithRSA");
        algorithms.put(0x6, "SHA1withRSA");
        algorithms.put(0x40, "SHA256withRSA");
        algorithms.put(0x41, "SHA384withRSA");
        algorithms.put(0x42, "SHA512withRSA");
        algorithms.put(0x1041, "NONEwithECDSA");
        algorithms.put(0x1043, "SHA224withECDSA");
        algorithms.put(0x1044, "SHA256withECDSA");
        algorithms.put(0x1045, "SHA384withECDSA");
        algorithms.put(0x1046, "SHA512withECDSA");
    }

    /**
     * Converts intent message
     *
     * @param intent Intent message received
     * @return Set to true if intent is correct
     */
    @Override
    public boolean parseIntent(Intent intent) {
        log.debug("Parse");
        // Intent input is never accepted, so signing can only be requested through parseJson.
        return false;
    }

    /**
     * Converts json command
     *
     * @param json Json command received
     * @return Set to true if json is correct
     */
    @Override
    public boolean parseJson(JsonObject json) {
        log.debug("Parse");

        // Each check stops at the first problem, records ERROR_INVALID_COMMAND in StatusHolder and
        // returns false without assigning any field. The action must be a string equal to this
        // command's name ignoring case, so "sign" and "SIGN" both pass.
        if (!json.containsKey("action") || json.get("action").getValueType() != JsonValue.ValueType.STRING ||
            !json.getString("action").equalsIgnoreCase(this.name)) {
            log.error("JSON Parsing: Wrong action");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        if (!json.containsKey("data") || json.get("data").getValueType() != JsonValue.ValueType.OBJECT ||
            json.getJsonObject("data").isEmpty()) {
            log.error("JSON Parsing: Wrong data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        if (!json.getJsonObject("data").containsKey("reader") ||
            json.getJsonObject("data").get("reader").getValueType() != JsonValue.ValueType.STRING ||
            json.getJsonObject("data").getString("reader").isEmpty()) {
            log.error("JSON Parsing: Failed to parse reader in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        // Any JSON number passes this check; the value is narrowed first by getInt and then by the
        // byte cast below.
        if (!json.getJsonObject("data").containsKey("keyid") ||
            json.getJsonObject("data").get("keyid").getValueType() != JsonValue.ValueType.NUMBER) {
            log.error("JSON Parsing: Failed to parse keyid in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        // getInt is only reached once the type test has passed, because || stops at the first true
        // condition.
        if (!json.getJsonObject("data").containsKey("algorithmid") ||
            json.getJsonObject("data").get("algorithmid").getValueType() != JsonValue.ValueType.NUMBER ||
            !algorithms.containsKey(json.getJsonObject("data").getInt("algorithmid"))) {
            log.error("JSON Parsing: Failed to parse algorithmid in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        // The payload must be a non-empty hex string, which guarantees that hexToBytes below
        // receives valid input.
        if (!json.getJsonObject("data").containsKey("data") ||
            json.getJsonObject("data").get("data").getValueType() != JsonValue.ValueType.STRING ||
            json.getJsonObject("data").getString("data").isEmpty() ||
            (!StringUtil.isHexString(json.getJsonObject("data").getString("data")))) {
            log.error("JSON Parsing: Failed to parse data in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        // Fields are assigned only after every check has passed, so they are set together or not
        // at all.
        this.reader = json.getJsonObject("data").getString("reader");
        this.keyId = (byte) json.getJsonObject("data").getInt("keyid");
        this.algorithmId = json.getJsonObject("data").getInt("algorithmid");
        this.data = HexUtil.hexToBytes(json.getJsonObject("data").getString("data"));

        return true;
    }

    /**
     * Executes call to smart card library
     *
     * @param context        SessionContext with WebSocket client session and Internal key
     * @param cardOperations SmartCardOperations with methods to call smart card operations
     * @param messageId      String message identifier
     * @return If smart card call is successful
     */
    @Override
    public boolean execute(SessionContext context, SmartCardOperations cardOperations, String messageId) {
        log.debug("Execute");

        this.output = new StringBuilder();
        // cardOperations must be a SmartCardService, or the cast throws ClassCastException. sign
        // receives the JCA name looked up from algorithmId and writes its result into the fresh
        // output builder, and its boolean becomes execute's result.
        boolean retVal = ((SmartCardService)cardOperations).readerTerminal.sign(this.reader, this.algorithms.get(this.algorithmId), this.keyId,
                                                                                 this.data, this.output);

        // Reset object attributes
        this.reader = "";
        this.keyId = 0;
        this.algorithmId = 0;
        this.data = new byte[0];

        return retVal;
    }

    /**
     * Converts result of smart card call into string
     *
     * @param success Result of smart card call
     * @param format  Format ouput JSON requested
     * @return Resulting string with data or error
     */
    @Override
    public String result(boolean success, OutputFormat format) {
        log.debug("Result");

        // The failure reply is built from whatever status was last stored in StatusHolder, for
        // example ERROR_INVALID_COMMAND from parseJson; this method does not set it.
        if (!success) {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);

        } else {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jsonGenerator = Json.createGenerator(stringWriter);
            // Produces {"success":true,"data":{"signature":"..."}}, with the text collected in
            // output copied verbatim as the signature.
            jsonGenerator.writeStartObject()
                    .write("success", true)
                    .writeStartObject("data")
                    .write("signature", new String(this.output))
                    .writeEnd()
                    .writeEnd();
            jsonGenerator.close();
            return stringWriter.toString();
        }
    }
}
