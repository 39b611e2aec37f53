package com.dramevik.mdw.smartcardio.virtual;

import com.dramevik.mdw.smartcardio.AbstractCardTerminals;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;

import java.util.List;

/**
 * Virtual card terminals, holding a single virtual card terminal.
 */
public final class VirtualCardTerminals extends AbstractCardTerminals {

    /**
     * Constructor of {@link VirtualCardTerminals}.
     *
     * @param terminal virtual card terminal.
     */
    public VirtualCardTerminals(VirtualCardTerminal terminal) {

        super();
        // The list only ever holds this one terminal.
        this.terminals.add(terminal);
    }

    @Override
    public final List<ICardTerminal> list(State state) throws CardException {

        // The state filter is ignored, and the internal list is returned, not a copy.
        return this.terminals;
    }

    @Override
    public final boolean waitForChange(long timeout) throws CardException {

        // Reports a change at once without waiting, so polling loops here do not block.
        return true;
    }
}
