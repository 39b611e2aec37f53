/*
 * Factory for an emulated card: at construction it builds a VirtualCardTerminals holding a single
 * VirtualCardTerminal around the given callback, and terminals() returns that same collection each
 * time. Its type is reported as "Emulator".
 */
package com.dramevik.mdw.smartcardio.virtual;

import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.ITerminalFactory;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

import java.security.Provider;

/**
 * Virtual terminal factory implementation.
 */
public final class VirtualTerminalFactory implements ITerminalFactory {

    private VirtualCardTerminals terminals;

    /**
     * Constructor of {@link VirtualTerminalFactory}.
     *
     * @param card virtual card.
     */
    public VirtualTerminalFactory(IVirtualCard card) {

        // The whole terminal chain is created once here, so every later terminals() call sees the
        // same terminal and callback.
        this.terminals = new VirtualCardTerminals(new VirtualCardTerminal(card));
    }

    @Override
    public final Provider getProvider() {

        // No security provider backs the emulated terminals, so null is returned.
        return null;
    }

    @Override
    public final String getType() {

        return "Emulator";
    }

    @Override
    public final ICardTerminals terminals() {

        return this.terminals;
    }
}
