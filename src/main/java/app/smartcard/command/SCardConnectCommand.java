/*
 * Connects to the card in a named reader and reports its ATR. parseJson checks that the request
 * names a non-empty reader and stores it. execute calls the reader terminal's connect, which
 * writes the ATR into the atr builder. result wraps the ATR in a success JSON, or on failure
 * builds an error JSON from the StatusHolder singleton. parse, execute and result must run in that
 * order on one instance, because the reader name and the ATR pass between them through fields.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import app.card.file.CardUtils;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

public class SCardConnectCommand extends BaseCommand {

	public static final Logger LOGGER = LoggerFactory.getLogger(SCardConnectCommand.class);

	public String reader = "";
	/**
	 * Holds the ATR text written by connect during the last execute. It is replaced at the start
	 * of each execute rather than cleared afterwards, so result can still read it.
	 */
	public StringBuilder atr = new StringBuilder();

	public SCardConnectCommand() {
		super("SCardConnect", "android.intent.action.SC_CARD_CONNECT");
	}

	/**
	 * Always returns false, so this command only accepts JSON input.
	 */
	@Override
	public boolean parseIntent(Intent intent) {
		LOGGER.debug("Parse");
		return false;
	}

	@Override
	public boolean parseJson(JsonObject json) {
		LOGGER.debug("Parse");
		// action must be a string equal to the inherited name, compared ignoring case.
		if (!json.containsKey("action")
				|| json.get("action").getValueType() != (JsonValue.ValueType.STRING)
				|| !json.getString("action").equalsIgnoreCase(name)) {
			LOGGER.error("JSON Parsing: Wrong action");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
			return false;
		}

		// data must be a non-empty JSON object; reader is the only field read from it.
		if (!json.containsKey("data")
				|| json.get("data").getValueType() != (JsonValue.ValueType.OBJECT)
				|| json.getJsonObject("data").isEmpty()) {
			LOGGER.error("JSON Parsing: Wrong data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
			return false;
		} else {
			if (!json.getJsonObject("data").containsKey("reader")
					|| json.getJsonObject("data").get("reader").getValueType() != (JsonValue.ValueType.STRING)
					|| json.getJsonObject("data").getString("reader").isEmpty()) {
				LOGGER.error("JSON Parsing: Failed to parse reader in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			}

			reader = json.getJsonObject("data").getString("reader");
		}

		return true;
	}

	@Override
	public boolean execute(final SessionContext context, final SmartCardOperations ops, String token) {
		LOGGER.debug("Execute");
		atr = new StringBuilder();
		// The cast requires ops to be a SmartCardService; any other implementation throws
		// ClassCastException.
		boolean status = ((SmartCardService)ops).readerTerminal.connect(reader, atr);
		// Only reader is cleared; atr stays for result.
		reader = "";
		return status;
	}

	@Override
	public String result(boolean success, final OutputFormat outputFormat) {
		LOGGER.debug("Result");
		if (!success) {
			return CardUtils.toErrorJson(StatusHolder.getInstance().status);
		} else {
			final StringWriter writer = new StringWriter();
			final JsonGenerator generator = Json.createGenerator(writer);
			// Produces {"success":true,"data":{"ATR":<atr>}}. Here data is a single object,
			// whereas GetData and ReadFile put theirs in an array.
			generator.writeStartObject()
					.write("success", true)
					.writeStartObject("data")
					.write("ATR", new String(this.atr))
					.writeEnd()
					.writeEnd();
			generator.close();
			return writer.toString();
		}
	}
}
