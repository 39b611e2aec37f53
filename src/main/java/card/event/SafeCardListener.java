/*
 * Wraps another CardListener and forwards each of the four callbacks to it unchanged. Any
 * Exception the delegate throws is caught and logged at error level with its stack trace instead
 * of reaching the code that fired the event. Errors are not Exceptions, so they still propagate.
 */
package card.event;

import app.smartcard.terminal.CardTerminal2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener logs and otherwise ignores all exceptions thrown from the delegated listener.
 *
 */
public class SafeCardListener implements CardListener {

    public static final Logger log = LoggerFactory.getLogger(SafeCardListener.class);

    /**
     * Public and mutable, and read on every callback. If it is null, the NullPointerException
     * raised inside each try block is caught and logged like any other failure.
     */
    public CardListener delegate;

    public SafeCardListener(CardListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCardRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        // Only the delegate call sits inside the try, so the logging in the catch block is the
        // only work left after a failure.
        try {
            delegate.onCardRemoved(cardTerminal, cardEvent);
        } catch (Exception e) {
            log.error("An exception occurred in listener callback", e);
        }
    }

    @Override
    public void onCardInserted(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        try {
            delegate.onCardInserted(cardTerminal, cardEvent);
        } catch (Exception e) {
            log.error("An exception occurred in listener callback", e);
        }
    }

    @Override
    public void onCardTerminalRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        try {
            delegate.onCardTerminalRemoved(cardTerminal, cardEvent);
        } catch (Exception e) {
            log.error("An exception occurred in listener callback", e);
        }
    }

    @Override
    public void onCardTerminalAdded(CardTerminal2 cardTerminal, CardEvent cardEvent) {
        try {
            delegate.onCardTerminalAdded(cardTerminal, cardEvent);
        } catch (Exception e) {
            log.error("An exception occurred in listener callback", e);
        }
    }
}
