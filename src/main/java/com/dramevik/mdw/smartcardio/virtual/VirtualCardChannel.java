/*
 * Channel over a VirtualCard that forwards APDUs and contactless queries to the card's
 * IVirtualCard callback, while getCard returns the wrapping VirtualCard.
 */
package com.dramevik.mdw.smartcardio.virtual;

import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

/**
 * Virtual card channel implementation.
 */
public final class VirtualCardChannel implements ICardChannel {

    /**
     * Virtual card.
     */
    private VirtualCard card;

    /**
     * Constructor of {@link VirtualCardChannel}.
     *
     * @param card virtual card.
     */
    public VirtualCardChannel(VirtualCard card) {

        this.card = card;
    }

    @Override
    public final void close() throws CardException {

        // Closing a channel disconnects the whole card with reset set to true, which also affects
        // every other channel created on the same card.
        this.card.disconnect(true);
    }

    @Override
    public final AbstractCard getCard() {

        return this.card;
    }

    @Override
    public final int getChannelNumber() {

        // Channel 0 is reported for every instance, including ones returned by openLogicalChannel.
        return 0;
    }

    @Override
    public final boolean isContactLess() {

        return this.card.getCard().isContactLess();
    }

    @Override
    public final ResponseAPDU transmit(CommandAPDU apdu) throws CardException {

        return this.card.getCard().transmit(apdu);
    }
}
