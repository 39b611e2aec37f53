/*
 * Disconnects from the card in a named reader. parseJson checks that the request names a non-empty
 * reader and stores it in a public field. execute passes that name to the reader terminal's
 * disconnect, always with false as the second argument, and then clears the field. result returns
 * a plain success JSON, or an error JSON built from the status last stored in the StatusHolder
 * singleton. parseJson must succeed before execute on the same instance, because the reader name
 * passes between them only through the field.
 */
package app.smartcard.command;

import android.content.Intent;

import javax.json.JsonObject;
import javax.json.JsonValue;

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

public class SCardDisconnectCommand extends BaseCommand {

	public static final Logger LOGGER = LoggerFactory.getLogger(SCardDisconnectCommand.class);

	public String reader = "";

	public SCardDisconnectCommand() {
		super("SCardDisconnect", "android.intent.action.SC_CARD_DISCONNECT");
	}

	/**
	 * Always returns false, so Intent input is never accepted.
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

		// data must be a non-empty JSON object that holds at least the reader.
		if (!json.containsKey("data")
				|| json.get("data").getValueType() != (JsonValue.ValueType.OBJECT)
				|| json.getJsonObject("data").isEmpty()) {
			LOGGER.error("JSON Parsing: Wrong data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
			return false;
		} else {
			// A missing, non-string or empty reader is logged with the generic message "Failed to
			// parse data".
			if (!json.getJsonObject("data").containsKey("reader")
					|| json.getJsonObject("data").get("reader").getValueType() != (JsonValue.ValueType.STRING)
					|| json.getJsonObject("data").getString("reader").isEmpty()) {
				LOGGER.error("JSON Parsing: Failed to parse data");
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
		// The cast requires ops to be a SmartCardService; any other implementation throws
		// ClassCastException.
		boolean status = ((SmartCardService)ops).readerTerminal.disconnect(reader, false);
		// Cleared so that a later execute without a new parse passes an empty reader name rather
		// than the previous one.
		reader = "";
		return status;
	}

	@Override
	public String result(boolean success, final OutputFormat outputFormat) {
		LOGGER.debug("Result");
		// On failure, the error JSON reports the status last written to the shared holder.
		if (!success) {
			return CardUtils.toErrorJson(StatusHolder.getInstance().status);
		} else {
			return CardUtils.successJson();
		}
	}
}
