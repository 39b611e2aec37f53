package app.card.sync;

import app.smartcard.terminal.TerminalFactory;
import app.smartcard.terminal.TerminalList;
import card.event.CardSession;

/**
 * An implementation for synchronized card sessions.
 */
public final class SynchronizedTerminalSource implements TerminalFactory
{
    /**
     * A stored cached terminal reference.
     */
    public SynchronizedTerminalList terminalList;

    /**
     * Creates a new synchronized terminal source.
     *
     * @param card The card session.
     */
    public SynchronizedTerminalSource(CardSession card) {
        super();
        // The list is built once here, and every getTerminals call returns this same object.
        this.terminalList = new SynchronizedTerminalList(new SynchronizedTerminal(card));
    }

    /**
     * Gets the terminal associated with a synchronized session.
     *
     * @return The virtual terminal.
     */
    @Override
    public final TerminalList getTerminals() {
        return this.terminalList;
    }
}
