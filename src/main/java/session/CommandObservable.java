package session;

import java.util.Observable;

/**
 * Source passed along when the dispatcher forwards results.
 *
 */
public class CommandObservable extends Observable {

	/**
	 * The sender argument is not kept; this only gives the face adapter an Observable to receive.
	 */
	public CommandObservable(final CommandDispatcher sender) {
	}
}
