/*
 * Describes the terminals a factory exposes: listing all of them or only those in a given State,
 * lookup by name, and blocking waits for a change among them, with or without a timeout.
 */
package com.dramevik.mdw.smartcardio;

import java.util.List;

/**
 * The terminals that a factory offers.
 */
public interface ICardTerminals {

    /**
     * Which terminals list(State) returns.
     */
    enum State {
        ALL, CARD_PRESENT, CARD_ABSENT, CARD_INSERTION, CARD_REMOVAL
    }

    List<ICardTerminal> list() throws CardException;

    List<ICardTerminal> list(State state) throws CardException;

    ICardTerminal getTerminal(String name);

    void waitForChange() throws CardException;

    boolean waitForChange(long timeout) throws CardException;
}
