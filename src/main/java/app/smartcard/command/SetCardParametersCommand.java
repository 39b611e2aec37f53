/*
 * Copies named card parameters from a JSON request into the session context, where other commands
 * can read them. parseJson checks for a reader and a nested data object whose values are all
 * strings, and collects those pairs into the parameters map. execute moves the supported keys into
 * context.values and empties the map. result reports success, or the status held in the
 * StatusHolder singleton. Intent input is refused.
 */
package app.smartcard.command;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import session.OutputFormat;
import session.SessionContext;
import app.smartcard.session.SmartCardOperations;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;

public class SetCardParametersCommand extends BaseCommand {

    public static final Logger LOG = LoggerFactory.getLogger(SetCardParametersCommand.class);
    /**
     * Key-value pairs collected by parseJson and emptied by execute; at execute time only the keys
     * DG2, CAN, MRZ, PIN and LANGUAGE are accepted.
     */
    public final Map<String, String> parameters = new HashMap<>();

    public SetCardParametersCommand() {
        super("SetCardParameters", "dramevik.intent.action.SET_CARD_PARAMETER");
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

            if (json.containsKey("data") && json.get("data").getValueType() == JsonValue.ValueType.OBJECT && !json.getJsonObject("data").isEmpty()) {

                // reader must be a non-empty string, but it is only checked here and is not kept
                // in any field.
                if (json.getJsonObject("data").containsKey("reader")
                        && json.getJsonObject("data").get("reader").getValueType() == JsonValue.ValueType.STRING
                        && !json.getJsonObject("data").getString("reader").isEmpty()) {

                    // The parameters sit one level deeper, at data.data, e.g.
                    // {"action":"SetCardParameters","data":{"reader":"R1","data":{"CAN":"123456"}}}.
                    if (json.getJsonObject("data").containsKey("data")
                            && json.getJsonObject("data").get("data").getValueType() == JsonValue.ValueType.OBJECT
                            && !json.getJsonObject("data").getJsonObject("data").isEmpty()) {

                        JsonObject paramJson = json.getJsonObject("data").getJsonObject("data");

                        // Every value must be a JSON string; a single number or boolean fails the
                        // whole parse.
                        for (String key : paramJson.keySet()) {
                            if (paramJson.get(key).getValueType() != JsonValue.ValueType.STRING) {
                                LOG.error("JSON Parsing: Wrong data in data");
                                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
                                return false;
                            }
                            this.parameters.put(key, paramJson.getString(key));
                        }
                        return true;
                    } else {

                        LOG.error("JSON Parsing: Failed to parse data in data");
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

        boolean success = true;
        // Keys are matched case-sensitively, so "can" counts as unsupported; each supported value
        // is put into context.values under the same key.
        for (String key : this.parameters.keySet()) {
            if (key.equals("DG2")) {
                String photo = this.parameters.get(key);
                context.values.put("DG2", photo);
            } else if (key.equals("CAN")) {
                String can = this.parameters.get(key);
                context.values.put("CAN", can);
            } else if (key.equals("MRZ")) {
                String mrz = this.parameters.get(key);
                context.values.put("MRZ", mrz);
            } else if (key.equals("PIN")) {
                String pin = this.parameters.get(key);
                context.values.put("PIN", pin);
            } else if (key.equals("LANGUAGE")) {
                String lang = this.parameters.get(key);
                context.values.put("LANGUAGE", lang);

            } else {
                LOG.warn("This parameter is not supported: " + key);
                success = false;
            }
        }

        // One unsupported key is enough to report feature-not-supported, even when the other keys
        // were stored.
        if (!success) {
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_FEATURE_NOT_SUPPORTED);
        }

        // The map is cleared after every run, successful or not, so the next parse starts from an
        // empty map.
        this.parameters.clear();

        return success;
    }

    @Override
    public String result(boolean success, OutputFormat format) {
        LOG.debug("Result");

        if (!success) {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }

        return CardUtils.successJson();
    }

}
