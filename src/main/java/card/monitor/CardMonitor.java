/*
 * Turns card insertion and removal callbacks into Observable notifications carrying a Pair of the
 * terminal name and "Inserted" or "Removed"; terminal add and remove callbacks are only logged.
 * getInstance creates one shared monitor on its first call.
 */
package card.monitor;

import app.crypto.util.Pair;
import app.smartcard.terminal.CardTerminal2;
import card.event.CardEvent;
import card.event.CardListener;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardMonitor extends Observable implements CardListener {

	public static final Logger LOGGER = LoggerFactory.getLogger(CardMonitor.class);
	public static CardMonitor instance;

	public static final CardMonitor getInstance() {

		// Created on the first request and reused afterwards.
		if (CardMonitor.instance == null) {
			CardMonitor.instance = new CardMonitor();
		}

		return CardMonitor.instance;
	}

	@Override
	public void onCardTerminalAdded(CardTerminal2 cardTerminal, CardEvent cardEvent) {
		CardMonitor.LOGGER.debug("cardTerminalAdded");

	}

	@Override
	public void onCardTerminalRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent) {
		CardMonitor.LOGGER.debug("cardTerminalRemoved");

	}

	@Override
	public void onCardInserted(CardTerminal2 cardTerminal, CardEvent cardEvent) {
		CardMonitor.LOGGER.debug("cardInserted");

		// Observable.notifyObservers does nothing unless setChanged was called first, and it
		// clears the flag again after notifying.
		this.setChanged();
		this.notifyObservers(new Pair(cardTerminal.getName(), "Inserted"));
	}

	@Override
	public void onCardRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent) {
		CardMonitor.LOGGER.debug("cardRemoved");

		this.setChanged();
		this.notifyObservers(new Pair(cardTerminal.getName(), "Removed"));
	}
}
