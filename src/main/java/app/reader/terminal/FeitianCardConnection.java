/*
 * Wraps the terminal's Card object for one powered session: connect and beginExclusive do nothing,
 * disconnect powers the card off whatever its argument, and getAtr asks the card afresh on each
 * call.
 */
package app.reader.terminal;

import com.feitian.reader.devicecontrol.Card;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;

/**
 * Card connection for Feitian device
 */
public class FeitianCardConnection extends Card2 {
    public Card card;

    public FeitianCardConnection(FeitianCardTerminal card, Card fCard) {
        super(card);
        this.card = fCard;
    }

    @Override
    public void connect() throws CardException2 {
    }

    @Override
    public void disconnect(boolean b) throws CardException2 {
        card.PowerOff();
    }

    @Override
    public void beginExclusive() throws CardException2 {
    }

    @Override
    public Atr getAtr() {
        return new Atr(card.getAtr());
    }

    @Override
    public CardChannel2 getChannel() {
        // Each call returns a new channel over the same Card.
        return new FeitianBasicChannel(this, card);
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
