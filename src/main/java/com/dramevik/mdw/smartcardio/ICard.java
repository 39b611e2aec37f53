/*
 * Describes a connected card: its terminal, ATR and protocol, a basic channel and further logical
 * channels, a beginExclusive and endExclusive pair, raw control commands, and disconnection with
 * or without reset.
 */
package com.dramevik.mdw.smartcardio;

/**
 * A card connected in a terminal.
 */
public interface ICard {

    ICardTerminal getTerminal();

    ATR getATR();

    String getProtocol();

    ICardChannel getBasicChannel();

    ICardChannel openLogicalChannel() throws CardException;

    void beginExclusive() throws CardException;

    void endExclusive() throws CardException;

    byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException;

    void disconnect(boolean reset) throws CardException;

    boolean isExtendedLengthApduSupported();
}
