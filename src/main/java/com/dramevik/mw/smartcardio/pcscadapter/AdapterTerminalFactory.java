/*
 * Builds the terminal list for PC/SC readers. The terminals of the default javax.smartcardio
 * factory are wrapped in a PcscTerminalList together with a card event listener, and getTerminals
 * returns that list. The context is never type-checked here; it only serves as a possible fallback
 * listener.
 */
package com.dramevik.mw.smartcardio.pcscadapter;

import app.smartcard.terminal.TerminalFactory;
import app.smartcard.terminal.TerminalList;
import card.event.CardListener;
import card.event.LoggingCardListener;
import card.event.SafeCardListener;
import app.card.pcsc.PcscTerminalList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterTerminalFactory implements TerminalFactory {

    public static final Logger LOGGER = LoggerFactory.getLogger(AdapterTerminalFactory.class);

    public PcscTerminalList terminals;
    public javax.smartcardio.TerminalFactory terminalFactory;


    /**
     * Construct with an explicit listener
     *
     * @param context
     * @param listener
     */
    public AdapterTerminalFactory(Object context, CardListener listener) {
        super();
        // The platform's default factory is kept in a public field next to the list built from it.
        terminalFactory = javax.smartcardio.TerminalFactory.getDefault();
        // Enforce that all processing callbacks must be done through the listener
        CardListener safeListener;
        // An explicit listener, or else a context that implements CardListener, is wrapped in
        // SafeCardListener. With neither, a LoggingCardListener only logs events.
        if (listener == null) {
            if (context instanceof CardListener) {
                LOGGER.warn("No listener: system events are redirected to the context");
                //noinspection ConstantConditions
                safeListener = new SafeCardListener((CardListener) context);
            } else {
                LOGGER.warn("No listener: system events are ignored");
                safeListener = new LoggingCardListener();
            }
        } else {
            safeListener = new SafeCardListener(listener);
        }

        // terminals() is called only once, so the list stays bound to that CardTerminals object.
        terminals = new PcscTerminalList(terminalFactory.terminals(), safeListener);
    }

    @Override
    public TerminalList getTerminals() {
        return terminals;
    }

}
