package app.card.sync;

import app.smartcard.terminal.TerminalList;

public final class SynchronizedTerminalList extends TerminalList
{
    /**
     * Creates a terminal list holding the virtual card terminal.
     *
     * @param terminal The terminal representing the VCARD.
     */
    public SynchronizedTerminalList(SynchronizedTerminal terminal) {
        super();
        // Always holds exactly one terminal, the virtual card terminal.
        this.terminals.add(terminal);
    }
}
