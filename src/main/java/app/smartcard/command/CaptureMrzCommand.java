/*
 * Captures MRZ text through the smart card service and reports it as JSON. BaseCommand routes JSON
 * input to parseJson, which accepts any object without checking it. execute then fills mrzData,
 * and result turns that buffer into the success reply or, on failure, into the error held by
 * StatusHolder.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

/**
 * "captureMrz" command handler.
 */
public class CaptureMrzCommand extends BaseCommand {

    public static final Logger logger = LoggerFactory.getLogger(CaptureMrzCommand.class);

    /** MRZ data. */
    public StringBuilder mrzData = new StringBuilder();

    @Override
    public boolean execute(final SessionContext context, final SmartCardOperations operations, final String password) {
        logger.debug("Execute");

        // A fresh builder for each run keeps text from an earlier capture out of this reply,
        // because result reads whatever the service leaves in this builder.
        mrzData = new StringBuilder();
        // operations must be a SmartCardService, otherwise the cast throws ClassCastException.
        return ((SmartCardService)operations).captureMrz(context.getLocale(), mrzData);
    }

    @Override
    public String result(final boolean success, final OutputFormat format) {
        logger.debug("Result");

        if (success) {
            final StringWriter stringWriter = new StringWriter();
            final JsonGenerator jew = Json.createGenerator(stringWriter);

            // Reply shape: {"success":true,"data":{"MRZ":"..."}}.
            jew.writeStartObject()
               .write("success", true)
               .writeStartObject("data")
                   .write("MRZ", new String(mrzData))
               .writeEnd()
            .writeEnd();

            jew.close();

            return stringWriter.toString();

        } else {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }
    }

    public CaptureMrzCommand() {
        super("CaptureMrz", "android.intent.action.MRZ_CAPTURE");
    }

    @Override
    public boolean parseJson(final JsonObject jso) {
        logger.debug("Parse");
        return true;
    }

    @Override
    public boolean parseIntent(final Intent intent) {
        logger.debug("Parse");
        // Intent input is not supported, so the INTENT path of transmit returns false for this
        // command.
        return false;
    }
}
