/*
 * Implements every CardListener callback by logging a warning that names the event and the
 * terminal, and takes no other action.
 */
package card.event;

import app.smartcard.terminal.CardTerminal2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link CardListener} that logs each {@link CardEvent} as ignored.
 *
 */
public class LoggingCardListener implements CardListener {

    public static final Logger log = LoggerFactory.getLogger(LoggingCardListener.class);

    /**
     * A null cardTerminal makes getName() throw a NullPointerException here, because no callback
     * checks its arguments.
     */
    @Override
    public void onCardRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        log.warn("Event \"cardRemoved\" ignored on " + cardTerminal.getName());
    }

    @Override
    public void onCardInserted(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        log.warn("Event \"cardInserted\" ignored on " + cardTerminal.getName());
    }

    @Override
    public void onCardTerminalRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        log.warn("Event \"cardTerminalRemoved\" ignored on " + cardTerminal.getName());
    }

    @Override
    public void onCardTerminalAdded(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        log.warn("Event \"cardTerminalAdded\" ignored on " + cardTerminal.getName());
    }
}
