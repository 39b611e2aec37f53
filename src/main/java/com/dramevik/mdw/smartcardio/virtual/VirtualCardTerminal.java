/*
 * Terminal for one IVirtualCard callback: connect asks the callback to accept the protocol and
 * then wraps it in a new VirtualCard. The card is treated as always inserted, so presence checks
 * and both waits return true immediately, and close does nothing. Name and type both come from
 * TerminalType.VCARD.
 */
package com.dramevik.mdw.smartcardio.virtual;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

/**
 * Virtual card terminal implementation.
 */
public final class VirtualCardTerminal implements ICardTerminal {

    /**
     * Virtual card callback interface.
     */
    private IVirtualCard card;

    /**
     * Constructor of {@link VirtualCardTerminal}.
     *
     * @param card the virtual callback interface.
     */
    public VirtualCardTerminal(IVirtualCard card) {

        this.card = card;
    }

    /**
     * Get the virtual card callback interface.
     *
     * @return card callback.
     */
    public final IVirtualCard getCard() {

        return this.card;
    }

    @Override
    public final void close() throws CardException {

    }

    @Override
    public final ICard connect(String protocol) throws CardException {

        // The protocol is passed to the callback unchanged, null included; a false answer is
        // turned into a CardException.
        if (!this.card.connect(protocol)) {
            throw new CardException("Failed to connect to card");
        }

        // A fresh VirtualCard is built on each successful connect, each with its own exclusive
        // lock but all sharing this callback.
        return new VirtualCard(this);
    }

    @Override
    public final String getName() {

        return TerminalType.VCARD.description;
    }

    @Override
    public final TerminalType getType() {

        return TerminalType.VCARD;
    }

    @Override
    public final boolean isCardPresent() throws CardException {

        return true;
    }

    @Override
    public final boolean waitForCardAbsent(long timeout) throws CardException {

        // Returns true at once without waiting for the timeout, even though isCardPresent keeps
        // reporting the card as present.
        return  true;
    }

    @Override
    public final boolean waitForCardPresent(long timeout) throws CardException {

        return true;
    }
}
