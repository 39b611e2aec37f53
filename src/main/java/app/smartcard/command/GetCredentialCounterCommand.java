/*
 * Reads the try counter of a card credential and reports it as JSON. parseJson validates the
 * request and stores the reader, the first credential byte, the credential type and the flag.
 * execute passes these with a fresh AtomicInteger to the service's getCredentialCounter, which
 * fills the counter, and then resets the request fields. result builds a one-element data array
 * from that counter, or reports the StatusHolder error on failure.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicInteger;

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
 * "getCredentialCounter" command handler.
 */
public class GetCredentialCounterCommand extends BaseCommand {

    public static final Logger logger = LoggerFactory.getLogger(GetCredentialCounterCommand.class);

    /**
     * Output slot for getCredentialCounter. It is replaced on each execute and read by result, so
     * result must follow the execute it describes.
     */
    public AtomicInteger tryCounter = new AtomicInteger(0);
    public byte credentialIdByte = 0;
    public String reader = "";
    /**
     * Empty until parseJson runs, which sets it to "AlphaNumericPin" when the request omits it.
     */
    public String credentialType = "";
    /**
     * Passed through to the service unchanged; it is false when the request omits it.
     */
    public boolean remainingTryCounterOnly = false;

    @Override
    public boolean execute(final SessionContext context, final SmartCardOperations operations, final String password) {
        logger.debug("Execute");

        // A new counter for each run, so a failed call cannot leave a previous value for result.
        tryCounter = new AtomicInteger(0);

        final String reader = this.reader;
        final byte credentialIdByte = this.credentialIdByte;
        final String credentialType = this.credentialType;
        final boolean remainingTryCounterOnly = this.remainingTryCounterOnly;
        final boolean result = ((SmartCardService)operations).getCredentialCounter(reader, credentialIdByte, credentialType, remainingTryCounterOnly, tryCounter);
        // The request fields are reset whatever the outcome, while tryCounter is kept for result.
        this.reader = "";
        this.credentialIdByte = 0;
        this.credentialType = "";
        this.remainingTryCounterOnly = false;
        return result;
    }

    @Override
    public boolean parseJson(final JsonObject jso) {
        // Checks run in the order action, data, reader, credentialID, then the optional
        // credentialType and remainingTryCounterOnly. The first failure sets ERROR_INVALID_COMMAND
        // and returns false before any field is written.
        logger.debug("Parse");

        /* Action */
        if (!jso.containsKey("action") ||
            jso.get("action").getValueType() != JsonValue.ValueType.STRING ||
            !jso.getString("action").equalsIgnoreCase(name)) {
            logger.error("JSON Parsing: Wrong action");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* Data */
        if (!jso.containsKey("data") ||
            jso.get("data").getValueType() != JsonValue.ValueType.OBJECT ||
            jso.getJsonObject("data").isEmpty()) {
            logger.error("JSON Parsing: Wrong data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* data.reader */
        if (!jso.getJsonObject("data").containsKey("reader") ||
            jso.getJsonObject("data").get("reader").getValueType() != JsonValue.ValueType.STRING ||
            jso.getJsonObject("data").getString("reader").isEmpty()) {
            logger.error("JSON Parsing: Failed to parse reader in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* data.credentialID */
        if (!jso.getJsonObject("data").containsKey("credentialID") ||
                jso.getJsonObject("data").get("credentialID").getValueType() != JsonValue.ValueType.STRING ||
                jso.getJsonObject("data").getString("credentialID").isEmpty() ||
                !StringUtil.isHexString(jso.getJsonObject("data").getString("credentialID"))) {
            logger.error("JSON Parsing: Failed to parse credentialID in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* data.credentialType */
        if (jso.getJsonObject("data").containsKey("credentialType")) {
            // The key is optional, but when present it must be a non-empty string; null or a
            // number is rejected rather than replaced by the default.
            if (jso.getJsonObject("data").get("credentialType").getValueType() != JsonValue.ValueType.STRING ||
                    jso.getJsonObject("data").getString("credentialType").isEmpty()) {
                logger.error("JSON Parsing: Failed to parse credentialType in data");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                return false;
            }
        }

        /* data.remainingTryCounterOnly */
        if (jso.getJsonObject("data").containsKey("remainingTryCounterOnly")) {
            // JSON-P reports booleans as the value types TRUE and FALSE, so a string "true" or the
            // number 1 fails here.
            if (jso.getJsonObject("data").get("remainingTryCounterOnly").getValueType() != JsonValue.ValueType.TRUE &&
                    jso.getJsonObject("data").get("remainingTryCounterOnly").getValueType() != JsonValue.ValueType.FALSE) {
                logger.error("JSON Parsing: Failed to parse remainingTryCounterOnly in data");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                return false;
            }
        }

        reader = jso.getJsonObject("data").getString("reader");
        // Only the first byte returned by HexUtil.hexToBytes is kept; any later bytes are ignored.
        credentialIdByte = Array.getByte(HexUtil.hexToBytes(jso.getJsonObject("data").getString("credentialID")), 0);
        // Defaults apply only when a key is absent, because keys that are present were
        // type-checked above.
        credentialType = jso.getJsonObject("data").getString("credentialType", "AlphaNumericPin");
        remainingTryCounterOnly = jso.getJsonObject("data").getBoolean("remainingTryCounterOnly", false);

        return true;
    }

    @Override
    public String result(final boolean success, final OutputFormat format) {
        logger.debug("Result");

        if (success) {
            // The reply is {"success":true,"data":[{...}]}: data is an array holding one object,
            // not a bare object.
            final StringWriter stringWriter = new StringWriter();
            final JsonGenerator jew = Json.createGenerator(stringWriter);

            // SW and code carry only the low four bits of the counter. With tryCounter 3, SW is
            // 0x63C0|3 written in hex as "63c3", and code is 0x3C00|3 = 15363 in decimal. A
            // counter of 18 gives SW "63c2", while message, tryCounter and tryLimit all show the
            // full value 18.
            jew.writeStartObject()
                    .write("success", true)
                    .writeStartArray("data")
                    .writeStartObject()
                    .write("SW", Integer.toString(0x63C0 | (tryCounter.get() & 0x0F), 16))
                    .write("code", Integer.toString(0x3C00 | (tryCounter.get() & 0x0F), 10))
                    .write("message", Integer.toString(tryCounter.get()) + " remaining tries")
                    .write("tryCounter", tryCounter.get())
                    .write("tryLimit", tryCounter.get())
                    .writeEnd()
                    .writeEnd()
                    .writeEnd();

            jew.close();

            return stringWriter.toString();
        } else {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }
    }

    public GetCredentialCounterCommand() {
        super("GetCredentialCounter", "android.intent.action.SC_GET_RETRY_CNT");
    }

    @Override
    public boolean parseIntent(final Intent intent) {
        logger.debug("Parse");
        // Intent input is unsupported, so transmit with the INTENT format returns false.
        return false;
    }
}
