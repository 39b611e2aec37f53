/*
 * Receives slot state changes from the Reader, clamps both states to the range covered by
 * ReaderContext.stateNames, logs the transition, and turns a change to present or absent into an
 * insert or remove event on the owner's eventSink. The event always targets the first ACS terminal
 * in owner.terminals, whatever slot number the change came from.
 */
package app.reader.terminal;

import com.acs.smartcard.Reader;

import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import card.event.CardEvent;

/**
 * State and availability manager for device Readers
 * Change State event listener
 */

public class AcsStateListener implements Reader.OnStateChangeListener {

    public final ReaderContext owner;

    public AcsStateListener(ReaderContext parent) {
        owner = parent;
    }

    @Override
    public void onStateChange(int slotNum, int prevState, int currState) {

        // Out-of-range values become CARD_UNKNOWN so the stateNames lookup below only sees states
        // from CARD_UNKNOWN to CARD_SPECIFIC.
        if (prevState < Reader.CARD_UNKNOWN || prevState > Reader.CARD_SPECIFIC) {
            prevState = Reader.CARD_UNKNOWN;
        }

        if (currState < Reader.CARD_UNKNOWN || currState > Reader.CARD_SPECIFIC) {
            currState = Reader.CARD_UNKNOWN;
        }

        // Display slot number
        ReaderContext.logger.info("Change state at slot [" + Integer.toString(slotNum) + "]: " + ReaderContext.stateNames[prevState] + " -> " + ReaderContext.stateNames[currState]);

        for (CardTerminal2 t : owner.terminals) {
            // Non-ACS terminals are skipped; the loop then stops at the first ACS terminal whether
            // or not an event was sent, so states other than present and absent raise no event.
            if (!t.getType().equals(TerminalType.ACS)) {
                continue;
            }

            if (currState == Reader.CARD_PRESENT) {
                owner.eventSink.onCardInserted(t, new CardEvent());
                break;
            }
            if (currState == Reader.CARD_ABSENT) {
                owner.eventSink.onCardRemoved(t, new CardEvent());
            }
            break;
        }
    }
}
