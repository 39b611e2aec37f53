/*
 * Base terminal collection that keeps terminals in a protected list and copies that list on each
 * list call. Lookup by name goes through list, so a subclass that overrides list also changes what
 * getTerminal finds.
 */
package com.dramevik.mdw.smartcardio;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AbstractCardTerminals implements ICardTerminals {

    protected List<ICardTerminal> terminals;

    protected AbstractCardTerminals() {
        this.terminals = new ArrayList<>();
    }

    // do not override
    public ICardTerminal getTerminal(String name) {
    	Objects.requireNonNull(name);
    	try {
	    	for (ICardTerminal terminal : list()) {
	    		if (terminal.getName().equals(name)) return terminal;
	    	}
    	} catch (CardException e) {
			// ignored: no terminal is returned
    	}
    	// Reached when no name matches or when list throws, so callers must handle null.
    	return null;
    }
    
    // do not override
    public List<ICardTerminal> list() throws CardException {
        return new ArrayList<>(terminals);
    }
    
    // do not override
    public void waitForChange() throws CardException {
    	waitForChange(0);
    }
    
}
