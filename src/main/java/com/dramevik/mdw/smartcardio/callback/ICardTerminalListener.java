/*
 * Callback contract for card insertion and removal and for terminals being added or removed; each
 * event carries the terminal it concerns and a CallbackParameter.
 */
package com.dramevik.mdw.smartcardio.callback;

import com.dramevik.mdw.smartcardio.ICardTerminal;

import java.util.EventListener;

public interface ICardTerminalListener extends EventListener {
	void cardInserted(ICardTerminal terminal, CallbackParameter parameter);
	
	void cardRemoved(ICardTerminal terminal, CallbackParameter parameter);
	public void cardTerminalAdded(ICardTerminal terminal, CallbackParameter parameter);
	public void cardTerminalRemoved(ICardTerminal terminal, CallbackParameter parameter);
}
