/*
 * Holds every command handler and receives result intents from IntentNotifier as an Observer.
 * update routes each Intent. Actions the FaceAdapter recognises are copied into a Bundle and
 * passed to the adapter with a new CommandObservable as source. Other actions are only checked
 * against the handlers' actions, ignoring case, and an unmatched action is logged as an error.
 * Notifications that are not Intents are ignored.
 */
package session;

import app.crypto.util.StringUtil;
import app.smartcard.command.AuthenticateCardHandler;
import app.smartcard.command.AuthenticateHandler;
import app.smartcard.command.CaptureBioHandler;
import app.smartcard.command.CaptureMrzCommand;
import app.smartcard.command.CloseSecureChannelCommand;
import app.smartcard.command.Command;
import app.smartcard.command.DeauthenticateCommand;
import app.smartcard.command.EstablishConnexionCommand;
import app.smartcard.command.GetCredentialCounterCommand;
import app.smartcard.command.GetDataCommand;
import app.smartcard.command.ListReadersCommand;
import app.smartcard.command.OpenSecureChannelCommand;
import app.smartcard.command.ReadFileCommand;
import app.smartcard.command.ReconnectCommand;
import app.smartcard.command.SCardConnectCommand;
import app.smartcard.command.SCardDisconnectCommand;
import app.smartcard.command.SelectApplicationCommand;
import app.smartcard.command.SetCardParametersCommand;
import app.smartcard.command.SignCommand;
import app.smartcard.command.TransmitApduCommand;
import app.smartcard.command.VersionCommand;
import app.smartcard.session.SmartCardOperations;
import face.adapter.FaceAdapter;
import sc.status.IntentNotifier;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the command handlers and observes result intents. <br/>
 * Face results are forwarded to the face adapter, other actions are
 * matched against the registered handlers.
 */
public class CommandDispatcher implements session.Command, Observer {

	public static final Logger logger = LoggerFactory.getLogger(CommandDispatcher.class);
	public static final Logger log = logger;

	public final SmartCardOperations cardSource;
	public final List<Command> handlers;

	public CommandDispatcher(final SmartCardOperations cardSource) {
		this.cardSource = cardSource;
		// Handlers are checked in this order, and the first whose action matches ends the search.
		this.handlers = new ArrayList<>();
		handlers.add(new AuthenticateHandler());
		handlers.add(new AuthenticateCardHandler());
		handlers.add(new CaptureBioHandler());
		handlers.add(new CaptureMrzCommand());
		handlers.add(new CloseSecureChannelCommand());
		handlers.add(new GetCredentialCounterCommand());
		handlers.add(new GetDataCommand());
		handlers.add(new DeauthenticateCommand());
		handlers.add(new EstablishConnexionCommand());
		handlers.add(new OpenSecureChannelCommand());
		handlers.add(new ReadFileCommand());
		handlers.add(new SCardConnectCommand());
		handlers.add(new SCardDisconnectCommand());
		handlers.add(new ListReadersCommand());
		handlers.add(new ReconnectCommand());
		handlers.add(new TransmitApduCommand());
		handlers.add(new SelectApplicationCommand());
		handlers.add(new SetCardParametersCommand());
		handlers.add(new SignCommand());
		handlers.add(new VersionCommand());

		// Registering here means the dispatcher receives notifications from the moment it is
		// constructed.
		IntentNotifier.getInstance().addObserver(this);
	}

	@Override
	public void update(Observable observable, Object o) {
		logger.debug("update");

		if (o instanceof Intent) {
			Intent result = (Intent) o;

			logger.debug("process");

			if (FaceAdapter.getInstance().isKnownCommand(result.getAction())) {
				// Face Biometrics Adapter
				logger.debug("Sending result intents to System Messaging adapter");
				// the bundle carries the original command
				Bundle bun = new Bundle();
				// The bundle copies the action as "command" and fills gaps with defaults: success
				// false, code 0, and empty data instead of null.
				bun.putString("command", result.getAction());
				bun.putBoolean("success", result.getBooleanExtra("success", false));
				bun.putString("data", StringUtil.nullToEmpty(result.getStringExtra("data")));
				bun.putInt("code", result.getIntExtra("code", 0));
				// A new CommandObservable is created for each forwarded result, so the adapter
				// gets a fresh source object every time.
				FaceAdapter.getInstance().update(
						new CommandObservable(this),
						bun);
			} else {
				// Standard Operations
				for (Command command : handlers) {
					// A matching handler means the action is known and the dispatcher does no
					// further work for it, so this loop only separates known actions from unknown
					// ones.
					if (true == command.getAction().equalsIgnoreCase(result.getAction())) {
						// known handler action, nothing more to do here
						return;
					}
				}
				// Reached only when no handler action matched.
				logger.error("Invalid State: Unknown Intent Action - " + result.getAction());
			}
		}
	}
}
