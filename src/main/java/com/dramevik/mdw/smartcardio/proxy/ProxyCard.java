/*
 * Presents a proxy card channel as a card. Exclusive access, disconnect, ATR, extended-length
 * support and control commands are forwarded to the card behind the channel. Both channel getters
 * return that same channel, so APDUs sent through it pass through the channel's secure stack. The
 * terminal reported is the one the underlying card belongs to.
 */
package com.dramevik.mdw.smartcardio.proxy;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;

/**
 * Implementation of a proxy card.
 */
public final class ProxyCard extends AbstractCard {

    private ProxyCardChannel channel;

    /**
     * Constructor of {@link ProxyCard}.
     *
     * @param channel proxy card channel
     */
    public ProxyCard(ProxyCardChannel channel) {

        // The terminal is read from the channel's underlying card at construction, so the channel
        // must be non-null and already reach a card; the terminal handed to super does not follow
        // later changes of that card.
        super(channel.getCard().getTerminal());
        this.channel = channel;
    }

    @Override
    public final void beginExclusive() throws CardException {

        this.channel.getCard().beginExclusive();
    }

    @Override
    public final void disconnect(boolean reset) throws CardException {

        this.channel.getCard().disconnect(reset);
    }

    @Override
    public final void endExclusive() throws CardException {

        this.channel.getCard().endExclusive();
    }

    @Override
    public final ATR getATR() {

        return this.channel.getCard().getATR();
    }

    @Override
    public final ICardChannel getBasicChannel() {

        return this.channel;
    }

    @Override
    public final String getProtocol() {

        // "PT" is the protocol string ProxyCardTerminal.connect compares case-insensitively to
        // decide whether to hand back this card.
        return "PT";
    }

    @Override
    public final boolean isExtendedLengthApduSupported() {

        return this.channel.getCard().isExtendedLengthApduSupported();
    }

    @Override
    public final ICardChannel openLogicalChannel() throws CardException {

        // No new logical channel is opened: callers get the same channel instance as
        // getBasicChannel, so closing either one closes the shared underlying channel.
        return this.channel;
    }

    @Override
    public final byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {

        return this.channel.getCard().transmitControlCommand(controlCode, command);
    }
}
