/*
 * Fronts a contact reader reached through SmartCardLibrary. connect accepts "*", "T=0" or "T=1"
 * without using the choice, checks presence, pauses, powers the card on and builds a connection
 * holding the returned bytes as its ATR. Presence comes from the library's isSlotEmpty code, read
 * after a one-second pause.
 */
package app.reader.terminal;

import com.dramevik.smartcardlibrary.SmartCardLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import card.event.CardListener;
import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardAccessException;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.TerminalType;

/**
 * Terminal for the Dramevik reader. It registers itself for slot-status callbacks when it is built.
 * The listener argument is not stored.
 */
public class DramevikCardTerminal implements app.smartcard.terminal.CardTerminal2, SmartCardLibrary.ContactCardCallback {
    public static final Logger logger = LoggerFactory.getLogger(DramevikCardTerminal.class);
    public SmartCardLibrary library;

    public DramevikCardTerminal(SmartCardLibrary library, CardListener listener) {
        this.library = library;
        library.registerSlotStatusCallback(this);
    }

    @Override
    public Card2 connect(String protocol) throws CardException2 {
        logger.debug("connect " + protocol);

        if (!(protocol.equals("*") || protocol.equals("T=0") || protocol.equals("T=1"))) {
            throw new IllegalArgumentException("Invalid protocol");
        }

        // isCardPresent pauses one second itself, so together with the pause below connect waits
        // about two seconds before powerOnCard.
        if (!isCardPresent()) {
            throw new CardAccessException("Card is not present");
        }

        logger.warn("Protocol " + protocol + " parameter is ignored");
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        byte[] response = library.powerOnCard();

        return new DramevikCardConnection(this, library, new Atr(response));
    }

    /**
     * Slot changes are only logged; no listener is told of insertion or removal.
     */
    @Override
    public void onSlotStatusChanged(boolean cardPresence) {
        logger.debug("onSlotStatusChanged " + cardPresence);
    }

    @Override
    public String getName() {
        return TerminalType.IDSCREEN.description;
    }

    @Override
    public TerminalType getType() {
        return TerminalType.IDSCREEN;
    }

    @Override
    public boolean isCardPresent() throws CardException2 {
        logger.debug("isCardPresent");
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        int status = this.library.isSlotEmpty();
        // Codes map as: 0 present, 1 empty, 2 always present for a SAM reader; any other value,
        // such as -1, throws CardException2.
        if (status == 2) {
            logger.warn("Card is always present for SAM card reader");
            return true;
        } else if (status == 1) {
            return false;
        } else if (status == 0) {
            return true;
        } else {
            throw new CardException2("Unknown status " + Integer.toString(status));
        }
    }
}
