/*
 * Channel whose APDU traffic goes through a SecureCardStack: transmit calls the stack itself,
 * while close, card, channel number and contactless status come from the stack's inner channel.
 * ProxyCard uses this object as both its basic and its logical channel.
 */
package com.dramevik.mdw.smartcardio.proxy;

import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

/**
 * Implementation of a proxy card channel.
 */
public final class ProxyCardChannel implements ICardChannel {

    private SecureCardStack stack;

    /**
     * Constructor of {@link ProxyCardChannel}.
     *
     * @param stack secure card stack.
     */
    public ProxyCardChannel(SecureCardStack stack) {

        this.stack = stack;
    }

    @Override
    public final void close() throws CardException {

        // Closes the stack's inner channel directly; the stack object itself is kept and still
        // referenced afterwards.
        this.stack.getChannel().close();
    }

    @Override
    public final AbstractCard getCard() {

        return this.stack.getChannel().getCard();
    }

    @Override
    public final int getChannelNumber() {

        return this.stack.getChannel().getChannelNumber();
    }

    @Override
    public final boolean isContactLess() {

        return this.stack.getChannel().isContactLess();
    }

    @Override
    public final ResponseAPDU transmit(CommandAPDU apdu) throws CardException {

        // Goes through the stack rather than its inner channel, so any processing the stack
        // applies to commands and responses happens only on this path; the other methods bypass
        // it.
        return this.stack.transmit(apdu);
    }
}
