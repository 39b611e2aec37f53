/*
 * Answers a version query with a fixed JSON document. JSON parsing always succeeds, execute makes
 * no card call and returns true, and result always writes a success object with the product
 * version and two empty API version strings. Intent input is refused because parseIntent returns
 * false.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.smartcard.session.SmartCardOperations;
import session.OutputFormat;
import session.SessionContext;

/**
 * Call Sc.Version command
 *
 */
public class VersionCommand extends BaseCommand {
    public static final Logger log = LoggerFactory.getLogger(VersionCommand.class);

    /**
     * Builds a VersionCommand object
     */
    public VersionCommand() {
        super("Version", "android.intent.action.SC_LIB_VERSION");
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
        // Intent requests are always rejected.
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
        // No fields are read from the request, so any JSON that reaches this command is accepted.
        return true;
    }

    /**
     * Executes call to smart card library
     *
     * @param context        SessionContext with WebSocket client session and Internal key
     * @param cardOperations SmartCardOperations with methods to call smart card operations
     * @param messageId      String messageId
     * @return If smart card call is successful
     */
    @Override
    public boolean execute(SessionContext context, SmartCardOperations cardOperations, String messageId) {
        log.debug("Execute");
        // Nothing is called and no state is stored for result to read.
        return true;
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

        // The success argument is not consulted, so the reply is always
        // {"success":true,"data":{"productVersion":"2.7.0-ext","nativeApiVersion":"","jsApiVersion":""}}.
        StringWriter stringWriter = new StringWriter();
        JsonGenerator jsonGenerator = Json.createGenerator(stringWriter);
        jsonGenerator.writeStartObject()
                .write("success", true)
                .writeStartObject("data")
                .write("productVersion", "2.7.0-ext")
                .write("nativeApiVersion", "")
                .write("jsApiVersion", "")
                .writeEnd()
                .writeEnd();
        jsonGenerator.close();
        return stringWriter.toString();
    }
}
