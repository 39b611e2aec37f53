/*
 * Builds the terminal list for Android card readers. The constructor checks that the context is an
 * Android Context, picks a card event listener, and wraps both with the requested terminal types
 * in AndroidCardTerminals. getTerminals then returns that list. Any argument that is not a Context
 * yields the empty terminal list instead of an exception.
 */
package com.dramevik.mw.smartcardio.androidadapter;

import app.smartcard.terminal.EmptyTerminalFactory;
import app.smartcard.terminal.TerminalFactory;
import app.smartcard.terminal.TerminalList;
import app.smartcard.terminal.TerminalType;
import card.event.CardListener;
import card.event.LoggingCardListener;
import card.event.SafeCardListener;
import app.reader.terminal.AndroidCardTerminals;

import android.content.Context;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterTerminalFactory implements TerminalFactory {

    public static final Logger LOGGER = LoggerFactory.getLogger(AdapterTerminalFactory.class);

    /**
     * Public and mutable; the constructor assigns it and getTerminals returns it as is.
     */
    public TerminalList terminals;

    /**
     * Construct with an explicit listener
     *
     * @param context
     * @param terminalTypes
     * @param listener
     */
    public AdapterTerminalFactory(Object context, Set<TerminalType> terminalTypes, CardListener listener) {

        // A non-Context argument is logged and answered with the empty list, and the listener is
        // then never examined.
        if (!(context instanceof Context)) {
            LOGGER.error("Invalid input: context argument is wrong");
            terminals = EmptyTerminalFactory.EmptyTerminalList.INSTANCE;
            return;
        }

        // Enforce that all processing callbacks must be done through the listener
        CardListener safeListener;
        // Listener choice: an explicit listener is wrapped in SafeCardListener. Without one, a
        // context that itself implements CardListener is wrapped instead. Otherwise a
        // LoggingCardListener is used, which only logs events.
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

        terminals = new AndroidCardTerminals((Context) context, safeListener, terminalTypes);
    }

    @Override
    public TerminalList getTerminals() {
        return terminals;
    }

}
