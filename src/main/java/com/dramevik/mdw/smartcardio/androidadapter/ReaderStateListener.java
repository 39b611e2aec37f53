/*
 * Turns ACS reader slot state changes into card insertion and removal events for the manager's
 * listener. Out-of-range states are first replaced by CARD_UNKNOWN so the STATE_NAMES lookup in
 * the log line stays in bounds. Events go to the first ACS terminal in the manager's list,
 * whatever slot the change came from.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import static com.dramevik.mdw.smartcardio.androidadapter.AcsReaderManager.STATE_NAMES;
import static com.dramevik.mdw.smartcardio.androidadapter.AcsReaderManager.logger;

import com.acs.smartcard.Reader;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

/**
 * ReaderStateListener class. Implements a listener for ACS reader state
 */
final class ReaderStateListener implements Reader.OnStateChangeListener {

    private AcsReaderManager manager;

    /**
     * Instantiates a new reader state listener.
     *
     * @param manager the ACS reader manager
     */
    ReaderStateListener(AcsReaderManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStateChange(int slotNb, int prevState, int currState) {

        // STATE_NAMES has seven entries, so valid indices run from 0 to 6; a state of 9, for
        // example, is logged under the name at CARD_UNKNOWN.
        final int maxState = 6;
        if (prevState < 0 || prevState > maxState) {
            prevState = Reader.CARD_UNKNOWN;
        }

        if (currState < 0 || currState > maxState) {
            currState = Reader.CARD_UNKNOWN;
        }

        logger.info("Change state at slot [" + Integer.toString(slotNb)
                + "]: " + STATE_NAMES[prevState] + " -> " + STATE_NAMES[currState]);

        // Only the first terminal of type ACS is notified; if no ACS terminal is in the list yet,
        // the change is only logged.
        for (ICardTerminal terminal : this.manager.terminals) {
            if (terminal.getType().equals(TerminalType.ACS)) {
                // States other than present and absent, such as powered or negotiable, raise no
                // event.
                if (currState == Reader.CARD_PRESENT) {
                    // If card insertion, throw insertion event
                    this.manager.listener.cardInserted(terminal, new CallbackParameter());
                } else if (currState == Reader.CARD_ABSENT) {
                    // If card removal, throw removal event
                    this.manager.listener.cardRemoved(terminal, new CallbackParameter());
                }
                break;
            }
        }
    }

}
