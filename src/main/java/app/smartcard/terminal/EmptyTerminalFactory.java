package app.smartcard.terminal;

import java.util.Collections;
import java.util.List;

/**
 * The purpose of this class is to return an empty TerminalList
 * if something fails in TerminalFactory
 * 
 */

public class EmptyTerminalFactory implements TerminalFactory {

    /**
     * Returns a shared instance on every call.
     */
    @Override
    public TerminalList getTerminals() 
    {
        return EmptyTerminalList.INSTANCE;
    }

    /**
     * Implementation of an empty TerminalList
     * 
     */
    public static final class EmptyTerminalList extends TerminalList
    {

        /**
         * One shared instance is enough because the list it returns is always empty and immutable.
         */
        public final static TerminalList INSTANCE = new EmptyTerminalList();

        @Override
        public final List<CardTerminal2> listTerminals() throws CardException2
        {
            // Immutable empty list: adding to it throws UnsupportedOperationException, unlike the
            // base copy, and the inherited terminals field is not used.
            return Collections.<CardTerminal2>emptyList();
        }


    }

}
