/*
 * Builds the PC/SC-backed terminal factory on the platform's default javax.smartcardio
 * TerminalFactory, chooses which listener receives terminal and card events, and creates the
 * PcscCardTerminals once in the constructor. Every call to terminals() then returns that same
 * instance.
 */
package com.dramevik.mdw.smartcardio.pcscadapter;

import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.ITerminalFactory;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;
import com.dramevik.mdw.smartcardio.callback.IgnoringCardTerminalListener;
import com.dramevik.mdw.smartcardio.callback.SafeCardTerminalListener;

import java.security.Provider;

import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterTerminalFactory implements ITerminalFactory {
	private static final Logger log = LoggerFactory.getLogger(AdapterTerminalFactory.class);
	private TerminalFactory factory;
	private PcscCardTerminals terminals;
	
	public AdapterTerminalFactory(Object context) {
	    this(context, null);
	}
	
	public AdapterTerminalFactory(Object context, ICardTerminalListener listener) {
		this.factory = TerminalFactory.getDefault();
		
		ICardTerminalListener terminalListener;
		// Choice order: an explicit listener wins, else a context that itself implements
		// ICardTerminalListener, else events are only logged; both listener cases are wrapped so a
		// throwing listener cannot abort event delivery.
		if (listener == null) {
			if (context instanceof ICardTerminalListener) {
			    log.warn("No listener: system events are redirected to the context");
				terminalListener = new SafeCardTerminalListener((ICardTerminalListener)context);			
			} else {
	            log.warn("No listener: system events are ignored");
				terminalListener = new IgnoringCardTerminalListener();
			}
		} else {
				terminalListener = new SafeCardTerminalListener(listener);			
		}
		
		// Creating the terminal list here reports cardTerminalAdded for each reader attached at
		// this moment and starts a monitor for each one.
		terminals = new PcscCardTerminals(factory.terminals(), terminalListener);
	}

	@Override
	public Provider getProvider() {
		return factory.getProvider();
	}

	@Override
	public String getType() {
		// The underlying factory type is kept after a fixed prefix, so a factory of type X reports
		// Adapt/PCSC/X.
		return "Adapt/PCSC/" + factory.getType();
	}

	@Override
	public ICardTerminals terminals() {
	    return terminals;
	}
}
