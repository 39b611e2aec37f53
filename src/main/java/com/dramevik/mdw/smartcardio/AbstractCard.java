/*
 * Base card that stores the terminal given at construction and exposes it through a final getter.
 */
package com.dramevik.mdw.smartcardio;

public abstract class AbstractCard implements ICard {

    private ICardTerminal terminal;

    protected AbstractCard(ICardTerminal terminal) {
        this.terminal = terminal;
    }

    // do not override
    public final ICardTerminal getTerminal() {
        return terminal;
    }

}
