/*
 * Delivers one slot status change from ContactCardTerminal to its listener on its own thread. It
 * calls cardInserted when the card was reported present and cardRemoved otherwise, each time with
 * a new CallbackParameter.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SlotStatusThread extends Thread {

    /**
     * The logger is named "Thread" rather than after this class.
     */
    private final Logger log = LoggerFactory.getLogger("Thread");
    private ContactCardTerminal terminal;
    private boolean inserted;

    /**
     * @param terminal     the Card Terminal instance which sent notifications
     * @param cardPresence indicates if card is inserted or removed
     */
    SlotStatusThread(ContactCardTerminal terminal, boolean cardPresence) {
        super();
        this.terminal = terminal;
        this.inserted = cardPresence;
    }

    @Override
    public final void run() {
        log.debug("run");
        if (this.inserted) {
            this.terminal.listener.cardInserted(this.terminal, new CallbackParameter());
        } else {
            this.terminal.listener.cardRemoved(this.terminal, new CallbackParameter());
        }
    }
}
