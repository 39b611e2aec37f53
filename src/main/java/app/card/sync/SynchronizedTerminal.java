/*
 * Presents a single CardSession as a CardTerminal2 of type VCARD, named by that type's description
 * and always reporting a card present.
 */
package app.card.sync;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import card.event.CardSession;

public final class SynchronizedTerminal implements CardTerminal2
{
    public CardSession card;

    public SynchronizedTerminal(CardSession card) {
        this.card = card;
    }

    @Override
    public final String getName() {
        return TerminalType.VCARD.description;
    }

    /**
     * Passes the requested name to selectApplication on the session. On success each call returns
     * a new SynchronizedConnection with its own lock; otherwise it raises CardException2.
     */
    @Override
    public final Card2 connect(String s) throws CardException2 {
        if (this.card.selectApplication(s)) {
            return new SynchronizedConnection(this);
        } else {
            throw new CardException2("Failed to connect to card");
        }
    }

    @Override
    public final TerminalType getType() {
        return TerminalType.VCARD;
    }

    @Override
    public final boolean isCardPresent() throws CardException2 {
        // The virtual card is always present
        return true;
    }

    public final CardSession getCard() {
        return this.card;
    }
}
