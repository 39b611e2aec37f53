/*
 * Authenticates a credential on a card reader in two steps. parseJson validates a JSON request and
 * stores reader, credential id, type and optional value in public fields, then execute passes them
 * to the reader terminal of the service. When no value was sent, execute reads it from the session
 * values, and result turns the outcome into a success or error JSON reply. Validation failures
 * record an invalid-command status in the shared StatusHolder.
 */
package app.smartcard.command;

import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.StringUtil;
import app.smartcard.session.SmartCardOperations;
import app.smartcard.session.SmartCardService;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

import android.content.Intent;

import java.lang.reflect.Array;
import java.util.Collections;

import javax.json.JsonObject;
import javax.json.JsonValue.ValueType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Authenticate a user with credential
 *
 */
public class AuthenticateHandler extends BaseCommand {

	public static final Logger logger = LoggerFactory.getLogger(AuthenticateHandler.class);
	// reader name
	public String reader = "";
	// credential id
	public byte credentialId = 0;
	// credential type
	public String credentialType = "";

	// the credential value
	public String credentialValue = "";

	/**
	 * The name "Authenticate" is the action value that parseJson accepts, compared ignoring case.
	 */
	public AuthenticateHandler() {
		super("Authenticate", "android.intent.action.SC_AUTHENTICATE");
	}

	@Override
	public boolean parseIntent(final Intent intent) {
		AuthenticateHandler.logger.debug("Parse");
		return false;
	}

	@Override
	public boolean execute(SessionContext sessionContext, SmartCardOperations cardSvc, String result) {
		AuthenticateHandler.logger.debug("Execute");

		// An empty value means the request carried no credentialValue, since execute clears the
		// field after each terminal call.
		if (this.credentialValue.isEmpty()) {
			// read input value from context
			if (Collections.unmodifiableMap(sessionContext.values).containsKey(credentialType)) {
				// The credential type doubles as the key into the session values, so type "PIN"
				// reads the entry stored under "PIN".
				this.credentialValue = Collections.unmodifiableMap(sessionContext.values).get(credentialType);
			} else {
				AuthenticateHandler.logger.error("Execute: Invalid credential type - " + credentialType);
				// A missing key is reported as CRITICAL, a higher severity than the ERROR used for
				// malformed requests, and the stored fields are left as they were.
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
				return false;
			}
		}

		// The cast requires the service to be a SmartCardService; any other SmartCardOperations
		// implementation throws ClassCastException here.
		boolean success = ((SmartCardService)cardSvc).readerTerminal.authenticate(this.reader, this.credentialId, this.credentialType, this.credentialValue);

		// Clearing the fields makes the next request start empty, so a request that omits
		// credentialValue falls back to the session lookup instead of reusing this value.
		this.reader = "";
		this.credentialId = 0;
		this.credentialType = "";
		this.credentialValue = "";

		return success;
	}

	@Override
	public String result(boolean success, OutputFormat format) {
		AuthenticateHandler.logger.debug("Result");

			if(!success){
				// The error reply is built from the status last stored in the shared StatusHolder
				// by whichever step failed.
				return CardUtils.toErrorJson(StatusHolder.getInstance().status);
			}

			return CardUtils.successJson();
	}

	@Override
	public boolean parseJson(JsonObject message) {
		AuthenticateHandler.logger.debug("Parse");

		// "credentialValue" is optional

		if (!message.containsKey("action") || !(ValueType.STRING == message.get("action").getValueType()) || !message.getString("action").equalsIgnoreCase(super.name)) {
			// Wrong action
			AuthenticateHandler.logger.error("JSON Parsing: Wrong action");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		if (!message.containsKey("data") || !(ValueType.OBJECT == message.get("data").getValueType()) || message.getJsonObject("data").isEmpty()) {
			// Wrong data
			AuthenticateHandler.logger.error("JSON Parsing: Wrong data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		if (!message.getJsonObject("data").containsKey("reader") || !(ValueType.STRING == message.getJsonObject("data").get("reader").getValueType()) || message.getJsonObject("data").getString("reader").isEmpty()) {
			// Wrong reader
			AuthenticateHandler.logger.error("JSON Parsing: Failed to parse reader in data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		// The credential id must be a non-empty string that StringUtil.isHexString accepts.
		if (!message.getJsonObject("data").containsKey("credentialID") || !(ValueType.STRING == message.getJsonObject("data").get("credentialID").getValueType()) || message.getJsonObject("data").getString("credentialID").isEmpty() || !StringUtil.isHexString(message.getJsonObject("data").getString("credentialID"))) {
			// Wrong credential id
			AuthenticateHandler.logger.error("JSON Parsing: Failed to parse credentialID in data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		if (!message.getJsonObject("data").containsKey("credentialType") || !(ValueType.STRING == message.getJsonObject("data").get("credentialType").getValueType()) || message.getJsonObject("data").getString("credentialType").isEmpty()) {
			// Wrong credential type
			AuthenticateHandler.logger.error("JSON Parsing: Failed to parse credentialType in data");
			StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

			return false;
		}

		// credentialValue may be omitted, but when the key is present it must be a non-empty
		// string.
		if (message.getJsonObject("data").containsKey("credentialValue")) {
			if (!(ValueType.STRING == message.getJsonObject("data").get("credentialValue").getValueType()) || message.getJsonObject("data").getString("credentialValue").isEmpty()) {
				// Wrong credential value
				AuthenticateHandler.logger.debug("JSON Parsing: Failed to parse credentialValue in data");
				StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);

				return false;
			}

			this.credentialValue = message.getJsonObject("data").getString("credentialValue");
		}

		// Fields are assigned only after every check has passed, so a rejected message leaves them
		// unchanged.
		this.reader = message.getJsonObject("data").getString("reader");
		// Only element 0 of the decoded bytes is kept, so any further bytes of the id are dropped.
		this.credentialId = (Array.getByte(HexUtil.hexToBytes(message.getJsonObject("data").getString("credentialID")), 0));
		this.credentialType = message.getJsonObject("data").getString("credentialType");

		return true;
	}
}
