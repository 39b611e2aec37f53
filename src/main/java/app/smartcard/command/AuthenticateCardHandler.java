/*
 * Handles the AuthenticateCard command under its own name and intent action. parseIntent returns
 * false, so input is not taken from intents, and result builds its JSON reply with a streaming
 * generator that writes into an in-memory string.
 */
package app.smartcard.command;

import app.smartcard.session.SmartCardOperations;
import session.OutputFormat;
import session.SessionContext;

import android.content.Intent;

import java.io.StringWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticateCardHandler extends BaseCommand {

	public static final Logger logger = LoggerFactory.getLogger(AuthenticateCardHandler.class);

	public AuthenticateCardHandler() {
		// The first string is the command name that JSON requests give as their action, matched
		// ignoring case in the sibling handlers. The second is the intent action tied to this
		// command.
		super("AuthenticateCard", "android.intent.action.SC_AUTHENTICATE_CARD");
	}

	@Override
	public boolean parseIntent(final Intent intent) {
		AuthenticateCardHandler.logger.debug("Parse");
		return false;
	}

	@Override
	public boolean execute(SessionContext sessionContext, SmartCardOperations cardSvc, String result) {
		AuthenticateCardHandler.logger.debug("Execute");
		AuthenticateCardHandler.logger.warn("Not yet implemented");
		return true;
	}

	@Override
	public String result(boolean success, OutputFormat format) {
		AuthenticateCardHandler.logger.debug("Result");

		StringWriter out = new StringWriter();
		final JsonGenerator generator = Json.createGenerator(out);
		// The reply carries the success flag with one empty data entry, whatever the
		// format.
		generator.writeStartObject()
			.write("success", success)
			.writeStartArray("data")
				.writeStartObject()
						.write("data", "")
						.write("message", "")
				.writeEnd()
			.writeEnd()
		.writeEnd();

		// Closing the generator flushes whatever it buffered into the writer; reading the writer
		// before this could return incomplete JSON.
		generator.close();

		return out.toString();
	}

	@Override
	public boolean parseJson(JsonObject message) {
		AuthenticateCardHandler.logger.debug("Parse");
		AuthenticateCardHandler.logger.warn("Not yet implemented");
		return true;
	}
}
