/*
 * Opens a secure messaging channel on a card in a named reader. parseJson checks the reader,
 * smMode and a secret object holding credentialType and an optional credentialValue, and stores
 * them in public fields. execute passes these to the reader terminal's openSecureChannel. When the
 * request carried no credentialValue, execute first fetches it from the session context's values
 * map, keyed by the credential type. Each failure stores a status in the StatusHolder singleton,
 * and result returns either a plain success JSON or an error JSON built from that status. The
 * calls must run in the order parse, execute, result on the same instance.
 */
package app.smartcard.command;

import android.content.Intent;

import java.util.Collections;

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

public class OpenSecureChannelCommand extends BaseCommand {

	public static final Logger LOGGER = LoggerFactory.getLogger(OpenSecureChannelCommand.class);

	public String reader = "";
	public String smMode = "";
	public String credentialType = "";
	/**
	 * An empty value tells execute to look the credential up in the session instead of using the
	 * request.
	 */
	public String credentialValue = "";

	public OpenSecureChannelCommand() {
		super("OpenSecureChannel", "android.intent.action.SC_OPEN_SECURE_MESSAGING");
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
		// action must be a string equal to the inherited name, compared ignoring case; otherwise
		// the request is rejected with an invalid-command status.
		if (!json.containsKey("action")
				|| json.get("action").getValueType() != (JsonValue.ValueType.STRING)
				|| !json.getString("action").equalsIgnoreCase(name)) {
			LOGGER.error("JSON Parsing: Wrong action");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
			return false;
		}

		// data must be a non-empty JSON object before its individual fields are checked.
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
			// smMode is only checked for being a non-empty string; its value is passed on
			// unchanged.
			if (!json.getJsonObject("data").containsKey("smMode")
					|| json.getJsonObject("data").get("smMode").getValueType() != (JsonValue.ValueType.STRING)
					|| json.getJsonObject("data").getString("smMode").isEmpty()) {
				LOGGER.error("JSON Parsing: Failed to parse smMode in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			}
			// secret must be a non-empty object, so at least credentialType has to be present for
			// the next check to pass.
			if (!json.getJsonObject("data").containsKey("secret")
					|| json.getJsonObject("data").get("secret").getValueType() != (JsonValue.ValueType.OBJECT)
					|| json.getJsonObject("data").getJsonObject("secret").isEmpty()) {
				LOGGER.error("JSON Parsing: Failed to parse secret in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			} else {
				JsonObject secret = json.getJsonObject("data").getJsonObject("secret");
				if (!secret.containsKey("credentialType")
						|| secret.get("credentialType").getValueType() != (JsonValue.ValueType.STRING)
						|| secret.getString("credentialType").isEmpty()) {
					LOGGER.error("JSON Parsing: Failed to parse credentialType in secret");
					StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
					return false;
				}
				// A second entry in the secret must be the credential value itself
				if (secret.size() == 2) {
					// With two entries, the second key must be credentialValue: a secret with
					// credentialType plus any other key, such as "pin", is rejected. A secret
					// holding only credentialType has size 1 and skips this block.
					if (!secret.containsKey("credentialValue")
							|| secret.get("credentialValue").getValueType() != (JsonValue.ValueType.STRING) ||
							secret.getString("credentialValue").isEmpty()) {
						LOGGER.error("JSON Parsing: Failed to parse credentialValue in secret");
						StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
						return false;
					} else {
						credentialValue = secret.getString("credentialValue");
					}
				}

				// These fields are set only once the whole secret has been checked.
				reader = json.getJsonObject("data").getString("reader");
				smMode = json.getJsonObject("data").getString("smMode");
				credentialType = secret.getString("credentialType");
			}
		}
		return true;
	}

	@Override
	public boolean execute(final SessionContext context, final SmartCardOperations ops, String token) {
		LOGGER.debug("Execute");
		// A non-empty value can only come from parseJson, because every successful execute path
		// clears it.
		if (!credentialValue.isEmpty()) {
			boolean status = ((SmartCardService)ops).readerTerminal.openSecureChannel(reader, smMode, credentialType, credentialValue);
			reader = "";
			smMode = "";
			credentialType = "";
			credentialValue = "";
			return status;
		} else {
			// Without an explicit value, the credential is looked up in the session by its type
			if (!Collections.unmodifiableMap(context.values).containsKey(credentialType)) {
				// A credential type missing from the session is reported as CRITICAL, unlike the
				// ERROR severity used for parse failures.
				LOGGER.error("Execute: Invalid credential type - " + credentialType);
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			}
			// Collections.unmodifiableMap gives a read-only view of context.values. The entry
			// stored under the credential type becomes the value sent to the card.
			credentialValue = Collections.unmodifiableMap(context.values).get(credentialType);
			boolean status = ((SmartCardService)ops).readerTerminal.openSecureChannel(reader, smMode, credentialType, credentialValue);
			// Cleared after the call so that the next request has to supply its own inputs or do
			// its own session lookup.
			reader = "";
			smMode = "";
			credentialType = "";
			credentialValue = "";
			return status;
		}
	}

	@Override
	public String result(boolean success, final OutputFormat outputFormat) {
		LOGGER.debug("Result");
		// The success reply carries no data of its own; the channel's state is held by the reader
		// terminal.
		if (!success) {
			return CardUtils.toErrorJson(StatusHolder.getInstance().status);
		} else {
			return CardUtils.successJson();
		}
	}
}
