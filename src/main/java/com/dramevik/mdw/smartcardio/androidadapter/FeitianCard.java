/*
 * Adapts an open Feitian Card to the AbstractCard interface. The ATR and protocol are read from
 * the device, every channel request returns a new FeitianCardChannel over the same Card, and
 * disconnect powers the card off.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.feitian.reader.devicecontrol.Card;
import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;

public final class FeitianCard extends AbstractCard {
    public FeitianCard(final FeitianCardTerminal terminal, final Card card) {
        super(terminal);
        this.card = card;
    }

    @Override
    public final void beginExclusive() throws CardException {
        // Nothing to do here
    }

    @Override
    public final void disconnect(final boolean warmReset) throws CardException {
        // The warmReset flag is ignored: the card is powered off either way.
        card.PowerOff();
    }

    @Override
    public final void endExclusive() throws CardException {
        // Nothing to do here
    }

    @Override
    public final ATR getATR() {
        return new ATR(card.getAtr());
    }

    @Override
    public final ICardChannel getBasicChannel() {
        return new FeitianCardChannel(this, card);
    }

    @Override
    public final String getProtocol() {
        // Prefixes the device's protocol number, so 1 becomes "T=1".
        return "T=" + card.getProtocol();
    }

    @Override
    public final boolean isExtendedLengthApduSupported() {
        return true;
    }

    @Override
    public final ICardChannel openLogicalChannel() throws CardException {
        // No separate logical channel is opened; callers get another basic channel on the same
        // Card.
        return getBasicChannel();
    }

    @Override
    public final byte[] transmitControlCommand(final int controlCode,
                                               final byte[] data) throws CardException {
        // Nothing to do here
        return null;
    }

    private Card card;
}
