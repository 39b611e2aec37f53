/*
 * Selects an application by its AID on the card in a named reader and returns the card's answer as
 * JSON. parseJson checks that a reader and a hex AID are given and stores them. execute passes
 * them to the service's reader terminal, which writes the answer into a fresh response buffer, and
 * result wraps that buffer in a success reply. The reader and AID are cleared after each execute,
 * so every selection needs its own successful parse. Failures in either step leave their status in
 * the StatusHolder singleton for result to report.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto.util.StringUtil;
import app.card.file.CardUtils;
import session.OutputFormat;
import session.SessionContext;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;

public class SelectApplicationCommand extends BaseCommand {
    public static final Logger LOG = LoggerFactory.getLogger(SelectApplicationCommand.class);
    /**
     * Request fields, assigned together by parseJson only when every check passes.
     */
    public String reader = "";
    public String aid = "";
    public StringBuilder response = new StringBuilder();

    public SelectApplicationCommand() {
        super("SelectApplication", "android.intent.action.SC_SELECT_AID");
    }

    /**
     * Parse command call via intent
     *
     * @param intent intent with input
     * @return always false, intent input is not supported by this command type
     */
    @Override
    public boolean parseIntent(Intent intent) {
        LOG.debug("Parse");
        return false;
    }

    /**
     * Parse command call via json input
     *
     * @return A boolean that is true only if the command input is well formed for this command type
     */
    @Override
    public boolean parseJson(JsonObject json) {
        LOG.debug("Parse");

        if (json.containsKey("action") && json.get("action").getValueType() == JsonValue.ValueType.STRING && json.getString("action").equalsIgnoreCase(this.name)) {

            if (json.containsKey("data") && json.get("data").getValueType() == JsonValue.ValueType.OBJECT && !json.getJsonObject("data").isEmpty()) {

                if (json.getJsonObject("data").containsKey("reader") && json.getJsonObject("data").get("reader").getValueType() == JsonValue.ValueType.STRING && !json.getJsonObject("data").getString("reader").isEmpty()) {

                    // The AID must be a non-empty string that StringUtil.isHexString accepts; a
                    // failure here reports the same invalid-command status as the other checks.
                    if (json.getJsonObject("data").containsKey("aid") && json.getJsonObject("data").get("aid").getValueType() == JsonValue.ValueType.STRING && !json.getJsonObject("data").getString("aid").isEmpty() && StringUtil.isHexString(json.getJsonObject("data").getString("aid"))) {
                        this.reader = json.getJsonObject("data").getString("reader");
                        this.aid = json.getJsonObject("data").getString("aid");
                        return true;
                    } else {

                        LOG.error("JSON Parsing: Failed to parse aid in data");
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

    /**
     * Execute this command type
     *
     * @param context   the session context
     * @param smartCard the smart card service
     * @return boolean success of execution
     */
    @Override
    public boolean execute(SessionContext context, SmartCardOperations smartCard, String operation) {
        LOG.debug("Execute");

        // Using a new buffer for each run means the answer is never appended to the text of an
        // earlier selection.
        this.response = new StringBuilder();
        // The cast needs a SmartCardService; the selection is delegated to its readerTerminal,
        // which writes into response.
        boolean success = ((SmartCardService) smartCard).readerTerminal.selectApplication(reader, aid, response);
        reader = "";
        aid = "";
        return success;
    }


    /**
     * Get the result of this command type
     *
     * @param success true if the command succeeded
     * @return the result as a JSON string
     */
    @Override
    public String result(boolean success, OutputFormat format) {
        LOG.debug("Result");

        if (!success) {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }

        StringWriter writer = new StringWriter();
        JsonGenerator generator = Json.createGenerator(writer);
        // The reply holds one entry with SW fixed to 9000 and the buffer as data, e.g.
        // {"success":true,"data":[{"SW":"9000","data":"..."}]}; a failed selection returns early
        // and never reaches this point.
        generator.writeStartObject()
                .write("success", true)
                .writeStartArray("data")
                .writeStartObject()
                .write("SW", "9000")
                .write("data", new String(response))
                .writeEnd()
                .writeEnd()
                .writeEnd();
        generator.close();

        return writer.toString();
    }
}
