/*
 * Defines the steps every smart-card command goes through: take its input, run against the card
 * operations with the session context and a token, then render its outcome as text in the
 * requested format.
 */
package app.smartcard.command;

import app.smartcard.session.SmartCardOperations;
import session.OutputFormat;
import session.SessionContext;

public interface Command {

	boolean transmit(String input, final OutputFormat outputFormat);

	boolean execute(final SessionContext context, final SmartCardOperations ops, String token);

	String result(boolean complete, final OutputFormat outputFormat);

	String getAction();

	String getName();
}
