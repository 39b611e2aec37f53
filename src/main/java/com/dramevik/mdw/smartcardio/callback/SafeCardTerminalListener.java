/*
 * Wraps another listener and forwards each of the four callbacks to it, catching any Exception the
 * delegate throws and logging it at error level. This keeps a failing listener from propagating
 * into the code that raises events, such as the card monitor timer task or the terminal list
 * constructor.
 */
package com.dramevik.mdw.smartcardio.callback;

import com.dramevik.mdw.smartcardio.ICardTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeCardTerminalListener implements ICardTerminalListener {
    private static final Logger log = LoggerFactory.getLogger(SafeCardTerminalListener.class);
	/**
	 * Not null-checked; a null delegate makes every call throw NullPointerException, which the
	 * catch below swallows and logs.
	 */
	private ICardTerminalListener delegate;
	
	public SafeCardTerminalListener(ICardTerminalListener listener) {
		this.delegate = listener;
	}
	
	@Override
	public void cardInserted(ICardTerminal terminal, CallbackParameter parameter) {
		// Only Exception and its subclasses are caught; an Error thrown by the delegate still
		// reaches the caller.
		try {
			delegate.cardInserted(terminal, parameter);
		} catch (Exception e) {
			log.error("An exception occurred in listener callback", e);
		}
	}

	@Override
	public void cardRemoved(ICardTerminal terminal, CallbackParameter parameter) {
		try {
			delegate.cardRemoved(terminal, parameter);
		} catch (Exception e) {
			log.error("An exception occurred in listener callback", e);
		}
	}

	@Override
	public void cardTerminalAdded(ICardTerminal terminal, CallbackParameter parameter) {
		try {
			delegate.cardTerminalAdded(terminal, parameter);
		} catch (Exception e) {
			log.error("An exception occurred in listener callback", e);
		}
	}

	@Override
	public void cardTerminalRemoved(ICardTerminal terminal, CallbackParameter parameter) {
		try {
			delegate.cardTerminalRemoved(terminal, parameter);
		} catch (Exception e) {
			log.error("An exception occurred in listener callback", e);
		}
	}
}
