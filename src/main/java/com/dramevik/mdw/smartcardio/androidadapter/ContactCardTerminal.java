/*
 * Represents one contact reader slot driven by SmartCardLibrary. The constructor registers the
 * terminal for slot status callbacks, and each callback is handed to a new SlotStatusThread that
 * notifies the listener away from the callback thread. connect validates the protocol string,
 * checks presence through the library's numeric slot status, waits a second, powers on the card
 * and wraps the returned bytes as the ATR of a SmartCardLibraryCard. close closes the library
 * instance that this terminal shares with the cards it creates.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CardNotPresentException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;
import com.dramevik.smartcardlibrary.SmartCardLibrary;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An <code>ICardTerminal</code> implementation for contact card readers driven by <code>SmartCardLibrary</code>
 */
public class ContactCardTerminal implements ICardTerminal, SmartCardLibrary.ContactCardCallback {

    private static final Logger log = LoggerFactory.getLogger(ContactCardTerminal.class);

    /**
     * Package-visible so SlotStatusThread can call the listener directly.
     */
    ICardTerminalListener listener;
    private SmartCardLibrary library;

    public ContactCardTerminal(final SmartCardLibrary library, final ICardTerminalListener iCardTerminalListener) {
        this.listener = iCardTerminalListener;
        this.library = library;
        // From here on the library reports slot changes to onSlotStatusChanged.
        library.registerSlotStatusCallback(this);
    }

    @Override
    public void close() throws CardException {
        log.debug("close");
        this.library.close();
    }

    @Override
    public ICard connect(String protocol) throws CardException {
        log.debug("connect " + (protocol == null ? "NULL" : protocol));
        Objects.requireNonNull(protocol, "Null input");
        // Only "*", "T=0" and "T=1" pass; for example "T=CL" raises IllegalArgumentException, and
        // an accepted value is never forwarded to the library.
        if (!protocol.equals("*")
                && !protocol.equals("T=0") && !protocol.equals("T=1")) {
            throw new IllegalArgumentException("Invalid protocol");
        }
        // isCardPresent sleeps one second itself, so together with the pause below connect waits
        // at least two seconds before powering on.
        if (!isCardPresent()) {
            throw new CardNotPresentException("Card is not present");
        }
        log.warn("Protocol " + protocol + " parameter is ignored");

        // Short pause before powering on the card
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        // The bytes returned by powerOnCard become the card's ATR.
        return new SmartCardLibraryCard(this, this.library, new ATR(this.library.powerOnCard()));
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
    public boolean isCardPresent() throws CardException {
        log.debug("isCardPresent");

        // Short pause before querying the slot status
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        int status = this.library.isSlotEmpty();

        // 2: SAM reader, 1: slot empty, 0: card present
        if (status == 2) {
            log.warn("Card is always present for SAM card reader");
            return true;
        }
        // Any status other than 0, 1 or 2, such as 3, falls through both branches and raises
        // CardException.
        if (status == 1) {
            return false;
        } else if (status == 0) {
            return true;
        }
        throw new CardException("Unknown status " + Integer.toString(status));
    }

    @Override
    public void onSlotStatusChanged(boolean cardPresence) {
        log.debug("onSlotStatusChanged");
        // A new thread per notification means two quick changes may reach the listener in either
        // order.
        new SlotStatusThread(this, cardPresence).start();
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        throw new CardException("Not Implemented");
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        throw new CardException("Not Implemented");
    }
}
