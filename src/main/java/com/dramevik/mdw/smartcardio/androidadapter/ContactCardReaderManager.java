package com.dramevik.mdw.smartcardio.androidadapter;

import android.content.Context;

import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;
import com.dramevik.smartcardlibrary.SmartCardLibrary;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages contact card terminals backed by <code>SmartCardLibrary</code>
 */
public class ContactCardReaderManager {

    private static final Logger log = LoggerFactory.getLogger(ContactCardReaderManager.class);

    private ICardTerminalListener listener;
    private SmartCardLibrary library;
    private List<ICardTerminal> terminals;

    /**
     * Constructor
     *
     * @param ctx      the application / activity context
     * @param addTo    The list of Card Terminals to which possible added terminals must be added
     * @param listener the listener notified when a terminal is added
     */
    public ContactCardReaderManager(final Context ctx, final List<ICardTerminal> addTo, final ICardTerminalListener listener) {
        this.terminals = addTo;
        this.listener = listener;
        // The library is created here but not opened until enable is called.
        this.library = new SmartCardLibrary(ctx, 1);
    }

    /**
     * Opens the reader and, on success, adds a new terminal to the list and notifies the listener.
     */
    public final void enable() {
        log.debug("enable");
        // Each successful call adds another terminal sharing the same library instance.
        if (this.library.open()) {
            terminals.add(new ContactCardTerminal(this.library, this.listener));
            // The listener receives the terminal that was just appended at the end of the list.
            this.listener.cardTerminalAdded(terminals.get(terminals.size() - 1), new CallbackParameter());
        } else {
            // On failure the list is left unchanged and the listener is not notified.
            log.error("Failed to add new terminal");
        }
    }
}
