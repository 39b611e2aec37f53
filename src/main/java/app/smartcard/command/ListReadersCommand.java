/*
 * Lists the smart card readers known to the smart card service and returns them as JSON. A caller
 * runs parseJson to check the request and read the optional onlycardpresent flag, then execute to
 * fill the readers list through the service, then result to serialize that list. When parsing or
 * execution fails, the status is stored in the StatusHolder singleton, and result reads it back to
 * build the error reply. Intent input is refused.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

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

public class ListReadersCommand extends BaseCommand {

    public static final Logger LOG = LoggerFactory.getLogger(ListReadersCommand.class);
    /**
     * Output of execute, read by result; it is cleared at the start of each execute so readers
     * from an earlier run never appear in the next reply.
     */
    public final List<String> readers = new ArrayList<>();
    /**
     * Request flag set by parseJson and passed to the service; execute resets it to false, so a
     * later request that omits the flag gets the default.
     */
    public boolean onlyCardPresent = false;

    public ListReadersCommand() {
        super("SCardListReaders", "android.intent.action.SC_LIST_READERS");
    }

    @Override
    public boolean parseIntent(Intent intent) {
        LOG.debug("Parse");
        return false;
    }

    @Override
    public boolean parseJson(JsonObject json) {
        LOG.debug("Parse");

        // The action must be a string equal to the command name ignoring case, so
        // "scardlistreaders" is accepted too.
        if (json.containsKey("action") && json.get("action").getValueType() == JsonValue.ValueType.STRING && json.getString("action").equalsIgnoreCase(this.name)) {

            if (json.containsKey("data") && json.get("data").getValueType() == JsonValue.ValueType.OBJECT) {

                // An empty data object is a valid request and leaves onlyCardPresent at its
                // current value.
                if (json.getJsonObject("data").isEmpty()) {
                    return true;
                }

                // A non-empty data object must hold onlycardpresent as a JSON boolean; the string
                // "true", or other keys without this one, are rejected.
                if (json.getJsonObject("data").containsKey("onlycardpresent")
                        && (
                        json.getJsonObject("data").get("onlycardpresent").getValueType() == JsonValue.ValueType.TRUE ||
                                json.getJsonObject("data").get("onlycardpresent").getValueType() == JsonValue.ValueType.FALSE
                )) {
                    onlyCardPresent = json.getJsonObject("data").getBoolean("onlycardpresent");
                    return true;
                } else {
                    LOG.error("JSON Parsing: Failed to parse onlycardpresent in data");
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
        readers.clear();
        // The cast needs the passed operations object to be a SmartCardService, otherwise a
        // ClassCastException is thrown.
        boolean success = ((SmartCardService) smartCard).listReaders(onlyCardPresent, readers);
        onlyCardPresent = false;
        return success;
    }

    @Override
    public String result(boolean success, OutputFormat format) {
        LOG.debug("Result");

        if (!success) {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }

        StringWriter writer = new StringWriter();
        JsonGenerator generator = Json.createGenerator(writer);

        // For readers ["R1","R2"] the output is {"success":true,"data":{"readers":["R1","R2"]}};
        // an empty list gives an empty readers array.
        JsonGenerator arrayGenerator = generator.writeStartObject()
                .write("success", success)
                .writeStartObject("data")
                .writeStartArray("readers");


        for (String reader : readers) {
            arrayGenerator = arrayGenerator.write(reader);
        }

        // The three writeEnd calls close the readers array, the data object and the outer object,
        // in that order; closing the generator flushes the text into the writer.
        generator = arrayGenerator.writeEnd()
                .writeEnd()
                .writeEnd();
        generator.close();

        return writer.toString();
    }
}
