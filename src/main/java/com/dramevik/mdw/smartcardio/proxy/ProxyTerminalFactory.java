/*
 * Factory reporting the type "Proxy" that hands back the ProxyCardTerminals given at construction;
 * terminals() returns that same object on each call.
 */
package com.dramevik.mdw.smartcardio.proxy;

import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.ITerminalFactory;

import java.security.Provider;

public final class ProxyTerminalFactory implements ITerminalFactory {

    private ProxyCardTerminals terminals;

    public ProxyTerminalFactory(ProxyCardTerminals terminals) {

        this.terminals = terminals;
    }

    @Override
    public final Provider getProvider() {

        // No security provider backs this factory, so callers receive null.
        return null;
    }

    @Override
    public final String getType() {

        return "Proxy";
    }

    @Override
    public final ICardTerminals terminals() {

        return this.terminals;
    }
}
