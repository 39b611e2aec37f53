/*
 * Terminal wrapper around a ProxyCard. connect returns the proxy card when asked for the
 * pass-through protocol and otherwise opens an ordinary connection on the real terminal. Name,
 * type, presence checks, waits and close are forwarded to the terminal reported by the proxy card.
 */
package com.dramevik.mdw.smartcardio.proxy;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a proxy card terminal.
 */
public final class ProxyCardTerminal implements ICardTerminal {

    private final static Logger logger = LoggerFactory.getLogger(ProxyCardTerminal.class);

    private ICardTerminal terminal;

    private ProxyCard card;

    public ProxyCardTerminal(ProxyCard card) {

        // The wrapped terminal is taken from the card once, so later calls keep using this
        // terminal even if the card were to report another.
        this.terminal = card.getTerminal();
        this.card = card;
    }

    @Override
    public final void close() throws CardException {

        this.terminal.close();
    }

    @Override
    public final ICard connect(String protocol) throws CardException {

        Objects.requireNonNull(protocol, "Null input");

        // The comparison ignores case, so "pt" or "Pt" also return the same proxy card instance on
        // every call; a null protocol has already failed with NullPointerException.
        if (protocol.equalsIgnoreCase("PT")) {
            logger.info("Connect in Pass Through mode");
            return this.card;
        } else {
            // Any other protocol, for example "T=1", bypasses the proxy card and its secure stack
            // and returns the real terminal's card.
            return this.terminal.connect(protocol);
        }
    }

    @Override
    public final String getName() {

        return this.terminal.getName();
    }

    @Override
    public final TerminalType getType() {

        return this.terminal.getType();
    }

    @Override
    public final boolean isCardPresent() throws CardException {

        return this.terminal.isCardPresent();
    }

    @Override
    public final boolean waitForCardAbsent(long timeout) throws CardException {

        return this.terminal.waitForCardAbsent(timeout);
    }

    @Override
    public final boolean waitForCardPresent(long timeout) throws CardException {

        return this.terminal.waitForCardPresent(timeout);
    }
}
