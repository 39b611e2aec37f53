/*
 * Reconnects to the card in a named reader, with a flag that selects a warm reset, and reports
 * plain success or an error as JSON. parseJson checks and stores the reader name and the flag.
 * execute passes both to the smart card service and then resets them. result turns the outcome
 * into a success reply, or into an error built from the status left in the StatusHolder singleton.
 * Intent input is refused.
 */
package app.smartcard.command;

import android.content.Intent;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import session.OutputFormat;
import session.SessionContext;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;

public class ReconnectCommand extends BaseCommand {

    public static final Logger LOG = LoggerFactory.getLogger(ReconnectCommand.class);
    /**
     * These input fields are set only when parseJson succeeds and are cleared by execute, so each
     * reconnect needs its own successful parse.
     */
    public String reader = "";
    public boolean isWarmReset = false;

    public ReconnectCommand() {
        super("SCardReconnect", "android.intent.action.SC_CARD_RECONNECT");
    }

    @Override
    public boolean parseIntent(Intent intent) {
        LOG.debug("Parse");
        return false;
    }

    @Override
    public boolean parseJson(JsonObject json) {
        LOG.debug("Parse");

        if (json.containsKey("action") && json.get("action").getValueType() == JsonValue.ValueType.STRING && json.getString("action").equalsIgnoreCase(this.name)) {

            // Here data must be a non-empty object, because reader and isWarmReset are both
            // required.
            if (json.containsKey("data") && json.get("data").getValueType() == JsonValue.ValueType.OBJECT && !json.getJsonObject("data").isEmpty()) {

                if (json.getJsonObject("data").containsKey("reader") && json.getJsonObject("data").get("reader").getValueType() == JsonValue.ValueType.STRING && !json.getJsonObject("data").getString("reader").isEmpty()) {

                    // isWarmReset has no default: {"reader":"R1"} alone is rejected, and the value
                    // must be a JSON boolean, not a string.
                    if (json.getJsonObject("data").containsKey("isWarmReset")
                            && (
                            json.getJsonObject("data").get("isWarmReset").getValueType() == JsonValue.ValueType.TRUE ||
                                    json.getJsonObject("data").get("isWarmReset").getValueType() == JsonValue.ValueType.FALSE
                    )) {
                        // Both fields are assigned only after every check has passed, so a failed
                        // parse leaves the earlier values as they were.
                        this.reader = json.getJsonObject("data").getString("reader");
                        this.isWarmReset = json.getJsonObject("data").getBoolean("isWarmReset");
                        return true;
                    } else {
                        LOG.error("JSON Parsing: Failed to parse isWarmReset in data");
                        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                        return false;
                    }
                } else {
                    LOG.error("JSON Parsing: Failed to parse reader in data");
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                    return false;
                }
            } else {
                LOG.error("JSON Parsing: Wrong data");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                return false;
            }

        } else {
            LOG.error("JSON Parsing: Wrong action");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }
    }

    @Override
    public boolean execute(SessionContext context, SmartCardOperations smartCard, String operation) {
        LOG.debug("Execute");
        // The cast needs a SmartCardService; the boolean the service returns becomes the command's
        // success.
        boolean success = ((SmartCardService) smartCard).reconnect(this.reader, this.isWarmReset);
        reader = "";
        isWarmReset = false;
        return success;
    }

    @Override
    public String result(boolean success, OutputFormat format) {
        LOG.debug("Result");

        // On failure, the reply is built from the status that the failing step stored in
        // StatusHolder.
        if (!success) {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }

        return CardUtils.successJson();
    }
}
