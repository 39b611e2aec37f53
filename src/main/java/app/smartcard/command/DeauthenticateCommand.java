/*
 * Deauthenticates a credential on a reader through the service's readerTerminal. parseJson checks
 * the action, the data object, the reader and a hex credentialID, then stores the reader together
 * with the first byte of that ID. execute passes both to deauthenticate and resets them. result
 * maps success to a plain success JSON and failure to the StatusHolder error, so the fields carry
 * state only from one parseJson to the next execute.
 */
package app.smartcard.command;

import android.content.Intent;

import java.lang.reflect.Array;

import javax.json.JsonObject;
import javax.json.JsonValue;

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
 * "deauthenticate" command handler.
 */
public class DeauthenticateCommand extends BaseCommand {

    public static final Logger logger = LoggerFactory.getLogger(DeauthenticateCommand.class);

    public String reader = "";
    /**
     * One-byte credential identifier taken from data.credentialID; it is 0 when unset and again
     * after execute.
     */
    public byte credentialIdByte = 0;

    @Override
    public boolean execute(final SessionContext context, final SmartCardOperations operations, final String password) {
        logger.debug("Execute");

        final String reader = this.reader;
        final byte credentialIdByte = this.credentialIdByte;
        // readerTerminal is a field of SmartCardService, so operations must be that class or the
        // cast throws ClassCastException.
        final boolean result = ((SmartCardService)operations).readerTerminal.deauthenticate(reader, credentialIdByte);
        // Both fields are reset whatever the result, so a later execute without new parsing would
        // use "" and 0.
        this.reader = "";
        this.credentialIdByte = 0;

        return result;
    }

    @Override
    public boolean parseJson(final JsonObject jso) {
        // Each failed check sets ERROR_INVALID_COMMAND and returns false before any field is
        // written, so a rejected request leaves the previous values in place.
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
            // The ID must be a non-empty string that StringUtil.isHexString accepts; a JSON number
            // such as 129 already fails the type check.
            logger.error("JSON Parsing: Failed to parse credentialID in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }
        reader = jso.getJsonObject("data").getString("reader");
        // Array.getByte reads index 0, so only the first byte returned by HexUtil.hexToBytes is
        // kept and any further bytes are ignored. The stored value is a signed Java byte.
        credentialIdByte = Array.getByte(HexUtil.hexToBytes(jso.getJsonObject("data").getString("credentialID")), 0);

        return true;
    }

    @Override
    public String result(final boolean success, final OutputFormat format) {
        logger.debug("Result");

        if (success) {
            return CardUtils.successJson();
        } else {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }
    }

    public DeauthenticateCommand() {
        super("Deauthenticate", "android.intent.action.SC_DEAUTHENTICATE");
    }

    @Override
    public boolean parseIntent(final Intent intent) {
        logger.debug("Parse");
        // Intent input is unsupported, so transmit with the INTENT format returns false.
        return false;
    }
}
