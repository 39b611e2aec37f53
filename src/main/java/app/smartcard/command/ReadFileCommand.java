/*
 * Reads a file from a card in a named reader. parseJson checks a JSON request and stores the
 * reader, the file id and the extended-length flag in public fields. The file id is converted from
 * hex text to bytes at this point. execute passes these to the reader terminal's readFile, which
 * writes its reply into output. result renders that reply, or the status last stored in the
 * StatusHolder singleton, as JSON. The calls must run in the order parse, execute, result on one
 * instance, and execute restores the inputs to their defaults.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import app.crypto.util.HexUtil;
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
import app.card.file.CardUtils;

public class ReadFileCommand extends BaseCommand {

	public static final Logger LOGGER = LoggerFactory.getLogger(ReadFileCommand.class);

	public String reader = "";
	/**
	 * Starts and resets to an empty array; it holds bytes only after a successful parseJson.
	 */
	public byte[] fileId = new byte[0];
	public boolean useExtendedLength = true;
	/**
	 * Holds the text written by readFile during the last execute; result reads it.
	 */
	public StringBuilder output = new StringBuilder();

	public ReadFileCommand() {
		super("ReadFile", "android.intent.action.SC_READ_FILE");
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

		// data must be a non-empty JSON object; otherwise an invalid-command status is stored and
		// parsing stops.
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
			// fileid must be a non-empty string that StringUtil.isHexString accepts before it is
			// handed to HexUtil.hexToBytes below.
			if (!json.getJsonObject("data").containsKey("fileid")
					|| json.getJsonObject("data").get("fileid").getValueType() != (JsonValue.ValueType.STRING)
					|| json.getJsonObject("data").getString("fileid").isEmpty()
					|| !StringUtil.isHexString(json.getJsonObject("data").getString("fileid"))) {
				LOGGER.error("JSON Parsing: Failed to parse fileid in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			}
			// useExtendedLength is optional, but if present it must be a JSON true or false. If
			// absent, the field keeps its default of true.
			if (json.getJsonObject("data").containsKey("useExtendedLength")
					&& json.getJsonObject("data").get("useExtendedLength").getValueType() != (JsonValue.ValueType.TRUE)
					&& json.getJsonObject("data").get("useExtendedLength").getValueType() != (JsonValue.ValueType.FALSE)) {
				LOGGER.error("JSON Parsing: Failed to parse useExtendedLength in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			} else if (json.getJsonObject("data").containsKey("useExtendedLength")) {
				useExtendedLength = json.getJsonObject("data").getBoolean("useExtendedLength");
			}

			reader = json.getJsonObject("data").getString("reader");
			// The hex check above runs first, so hexToBytes is only given text that isHexString
			// has accepted.
			fileId = HexUtil.hexToBytes(json.getJsonObject("data").getString("fileid"));
		}

		return true;
	}

	@Override
	public boolean execute(final SessionContext context, final SmartCardOperations ops, String token) {
		LOGGER.debug("Execute");
		// A fresh builder keeps replies from earlier reads from piling up in output.
		output = new StringBuilder();
		// The cast requires ops to be a SmartCardService; any other implementation throws
		// ClassCastException.
		boolean status = ((SmartCardService)ops).readerTerminal.readFile(reader, fileId, useExtendedLength, output);
		// Inputs are reset after the call, but output is kept so that result can still read it.
		reader = "";
		fileId = new byte[0];
		useExtendedLength = true;
		return status;
	}

	@Override
	public String result(boolean success, final OutputFormat outputFormat) {
		LOGGER.debug("Result");
		// The error JSON is built from the shared status holder, not from any field of this
		// command.
		if (!success) {
			return CardUtils.toErrorJson(StatusHolder.getInstance().status);
		} else {
			final StringWriter writer = new StringWriter();
			final JsonGenerator generator = Json.createGenerator(writer);
			// Produces {"success":true,"data":[{"SW":"9000","data":<output>}]}. SW is the literal
			// 9000, whatever the card returned.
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
