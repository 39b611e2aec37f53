package app.smartcard.terminal;

/**
 * Gives access to the list of card terminals.
 */
public interface TerminalFactory {

    /**
     * May return an empty list but, in the implementations shown here, never null.
     */
    public TerminalList getTerminals();
}
