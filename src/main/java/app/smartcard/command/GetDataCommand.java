/*
 * Reads a data object from a card in a named reader. parseJson checks a JSON request and stores
 * the reader, the object id and the extended-length flag in public fields. execute passes them to
 * the reader terminal, which writes its reply into output. result then turns that output, or the
 * status last stored in the StatusHolder singleton, into a JSON string. All three calls share one
 * instance's fields, so they must run in the order parse, execute, result. execute restores the
 * inputs to their defaults but keeps output for result.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import app.card.file.CardUtils;
import app.crypto.util.StringUtil;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

public class GetDataCommand extends BaseCommand {

	public static final Logger LOGGER = LoggerFactory.getLogger(GetDataCommand.class);

	/**
	 * Empty until a request passes parseJson, and emptied again after each execute.
	 */
	public String reader = "";
	public String objectId = "";
	/**
	 * Stays true unless a request sets it; execute puts it back to true so one request's choice
	 * never carries into the next.
	 */
	public boolean useExtendedLength = true;
	/**
	 * Holds the reader terminal's reply from the last execute; result reads it.
	 */
	public StringBuilder output = new StringBuilder();

	public GetDataCommand() {
		super("GetData", "android.intent.action.SC_GET_DATA");
	}

	/**
	 * Always returns false, so this command never accepts Intent input.
	 */
	@Override
	public boolean parseIntent(Intent intent) {
		LOGGER.debug("Parse");
		return false;
	}

	/**
	 * Every failed check stores an ERROR/SOFT invalid-command status in the singleton before
	 * returning false; result relies on this to build its error JSON.
	 */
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

		// data must be a non-empty JSON object; an empty object fails here before any field check.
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
			// objectid must be a non-empty string that StringUtil.isHexString accepts; it is
			// stored as text, not converted to bytes.
			if (!json.getJsonObject("data").containsKey("objectid")
					|| json.getJsonObject("data").get("objectid").getValueType() != (JsonValue.ValueType.STRING)
					|| json.getJsonObject("data").getString("objectid").isEmpty()
					|| !StringUtil.isHexString(json.getJsonObject("data").getString("objectid"))) {
				LOGGER.error("JSON Parsing: Failed to parse objectid in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			}
			// useExtendedLength is optional. If it is present but not a JSON boolean (for example
			// the string "true" or the number 1), the request is rejected. If it is absent, the
			// field keeps its current value.
			if (json.getJsonObject("data").containsKey("useExtendedLength")
					&& json.getJsonObject("data").get("useExtendedLength").getValueType() != (JsonValue.ValueType.TRUE)
					&& json.getJsonObject("data").get("useExtendedLength").getValueType() != (JsonValue.ValueType.FALSE)) {
				LOGGER.error("JSON Parsing: Failed to parse useExtendedLength in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			} else if (json.getJsonObject("data").containsKey("useExtendedLength")) {
				useExtendedLength = json.getJsonObject("data").getBoolean("useExtendedLength");
			}

			// Assigned only after every check has passed, so a rejected request leaves reader and
			// objectId untouched.
			reader = json.getJsonObject("data").getString("reader");
			objectId = json.getJsonObject("data").getString("objectid");
		}

		return true;
	}

	@Override
	public boolean execute(final SessionContext context, final SmartCardOperations ops, String token) {
		LOGGER.debug("Execute");
		// A fresh builder on each call keeps the previous request's reply from being appended to.
		output = new StringBuilder();
		// The cast requires ops to be a SmartCardService; any other implementation throws
		// ClassCastException.
		boolean status = ((SmartCardService)ops).readerTerminal.getData(reader, objectId, useExtendedLength, output);
		reader = "";
		objectId = "";
		useExtendedLength = true;
		return status;
	}

	@Override
	public String result(boolean success, final OutputFormat outputFormat) {
		LOGGER.debug("Result");
		// The error JSON reflects whatever status was last written to the shared holder, normally
		// by the failed parse or execute.
		if (!success) {
			return CardUtils.toErrorJson(StatusHolder.getInstance().status);
		} else {
			final StringWriter writer = new StringWriter();
			final JsonGenerator generator = Json.createGenerator(writer);
			// Produces {"success":true,"data":[{"SW":"9000","data":<output>}]}. SW is the literal
			// 9000 and is not read from the card's reply.
			generator.writeStartObject()
					.write("success", true)
					.writeStartArray("data")
					.writeStartObject()
					.write("SW", "9000")
					.write("data", new String(this.output))
					.writeEnd()
					.writeEnd()
					.writeEnd();
			generator.close();
			return writer.toString();
		}
	}
}
