/*
 * Describes a reader by name and type that connects to its card with a chosen protocol and
 * reports, or waits with a timeout for, the card's arrival or removal.
 */
package com.dramevik.mdw.smartcardio;

/**
 * A card reader (terminal), with or without a card in it.
 */
public interface ICardTerminal {

    String getName();

    TerminalType getType();

    ICard connect(String protocol) throws CardException;

    boolean isCardPresent() throws CardException;

    boolean waitForCardPresent(long timeout) throws CardException;

    boolean waitForCardAbsent(long timeout) throws CardException;

    void close() throws CardException;
}
