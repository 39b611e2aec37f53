/*
 * Closes the secure channel on a named reader. parseJson validates the request and stores the
 * reader name. execute hands that name to the smart card service and then clears it, and result
 * answers with a plain success JSON or with the error StatusHolder holds. Each execute therefore
 * needs a successful parseJson just before it.
 */
package app.smartcard.command;

import android.content.Intent;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

/**
 * "closeSecureChannel" command handler.
 */
public class CloseSecureChannelCommand extends BaseCommand {

    public static final Logger logger = LoggerFactory.getLogger(CloseSecureChannelCommand.class);

    /**
     * Reader name from the last successful parseJson; it is empty between runs.
     */
    public String reader = "";

    @Override
    public boolean parseJson(final JsonObject jso) {
        // Checks run in the order action, data, data.reader. The first failure sets
        // ERROR_INVALID_COMMAND and returns false, leaving reader unchanged.
        logger.debug("Parse");

        /* Action */
        if (!jso.containsKey("action") ||
            jso.get("action").getValueType() != JsonValue.ValueType.STRING ||
            !jso.getString("action").equalsIgnoreCase(name)) {
            // The action comparison ignores case, so "closesecurechannel" matches the name
            // "CloseSecureChannel".
            logger.error("JSON Parsing: Wrong action");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* Data */
        if (!jso.containsKey("data") ||
            jso.get("data").getValueType() != JsonValue.ValueType.OBJECT ||
            jso.getJsonObject("data").isEmpty()) {
            // data must be a non-empty object; {} is rejected here before the reader check runs.
            logger.error("JSON Parsing: Wrong data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* data.reader */
        if (!jso.getJsonObject("data").containsKey("reader") ||
            jso.getJsonObject("data").get("reader").getValueType() != JsonValue.ValueType.STRING ||
           ( jso.getJsonObject("data").getString("reader").isEmpty())) {
            logger.error("JSON Parsing: Failed to parse reader in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }
        // The reader is stored only after every check above has passed.
        reader = jso.getJsonObject("data").getString("reader");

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

    public CloseSecureChannelCommand() {
        super("CloseSecureChannel", "android.intent.action.SC_CLOSE_SECURE_MESSAGING");
    }

    @Override
    public boolean execute(final SessionContext context, final SmartCardOperations operations, final String password) {
        logger.debug("Execute");

        final String reader = this.reader;
        final boolean result = ((SmartCardService)operations).closeSecureChannel(reader);
        // Reset right after the call, so a repeat execute without a new parseJson sends an empty
        // reader instead of the old one.
        this.reader = "";

        return result;
    }

    @Override
    public boolean parseIntent(final Intent intent) {
        logger.debug("Parse");
        return false;
    }
}
