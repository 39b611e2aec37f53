/*
 * Listener that handles no event: each of the four callbacks only logs a warning naming the
 * terminal, so events are dropped without the caller failing.
 */
package com.dramevik.mdw.smartcardio.callback;

import com.dramevik.mdw.smartcardio.ICardTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnoringCardTerminalListener implements ICardTerminalListener {
    private static final Logger log = LoggerFactory.getLogger(IgnoringCardTerminalListener.class);
    @Override
    public void cardInserted(ICardTerminal terminal, CallbackParameter parameter) {
        // terminal.getName() is dereferenced in every callback, so a null terminal throws
        // NullPointerException here instead of being ignored.
        log.warn("Event \"cardInserted\" ignored on " + terminal.getName());
    }

    @Override
	public void cardRemoved(ICardTerminal terminal, CallbackParameter parameter) {
        log.warn("Event \"cardRemoved\" ignored on " + terminal.getName());
	}

    @Override
	public void cardTerminalAdded(ICardTerminal terminal, CallbackParameter parameter) {
        log.warn("Event \"cardTerminalAdded\" ignored on " + terminal.getName());
	}

    @Override
	public void cardTerminalRemoved(ICardTerminal terminal, CallbackParameter parameter) {
        log.warn("Event \"cardTerminalRemoved\" ignored on " + terminal.getName());
	}	
}
