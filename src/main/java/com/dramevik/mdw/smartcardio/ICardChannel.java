/*
 * Describes a numbered channel on a card; each transmit sends one CommandAPDU and returns its
 * ResponseAPDU, until the channel is closed.
 */
package com.dramevik.mdw.smartcardio;

/**
 * A logical channel to a card, through which APDUs are exchanged.
 */
public interface ICardChannel {

    AbstractCard getCard();

    int getChannelNumber();

    boolean isContactLess();

    ResponseAPDU transmit(CommandAPDU command) throws CardException;

    void close() throws CardException;
}
