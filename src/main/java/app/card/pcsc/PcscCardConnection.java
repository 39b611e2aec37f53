/*
 * Wraps a javax.smartcardio Card in the application's Card2 type, so a PC/SC card can be driven
 * through the same abstraction as other terminals. Exclusive-access, disconnect and ATR calls pass
 * straight to the wrapped card, and CardException is rethrown as CardException2. The card arrives
 * already connected, so connect here does nothing.
 */
package app.card.pcsc;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcscCardConnection extends Card2
{
    public static final Logger logger = LoggerFactory.getLogger(PcscCardConnection.class);

    public Card card;

    public PcscCardConnection(CardTerminal2 terminal, Card card) {
        super(terminal);
        this.card = card;
    }

    @Override
    public void beginExclusive() throws CardException2 {
        logger.debug("beginExclusive");
        try {
            this.card.beginExclusive();
        } catch (CardException e) {
            throw new CardException2(e);
        }
    }

    @Override
    public void connect() throws CardException2 {
        // the PC/SC card is connected by PcscTerminal.connect()
    }

    /**
     * The flag is passed unchanged to Card.disconnect, where true asks the reader to reset the
     * card.
     */
    @Override
    public void disconnect(boolean b) throws CardException2 {
        logger.debug("disconnect");
        try {
            this.card.disconnect(b);
        } catch (CardException e) {
            throw new CardException2(e);
        }
    }

    @Override
    public void endExclusive() throws CardException2 {
        logger.debug("endExclusive");
        try {
            this.card.endExclusive();
        } catch (CardException e) {
            throw new CardException2(e);
        }
    }

    @Override
    public Atr getAtr() {
        return new Atr(this.card.getATR().getBytes());
    }

    /**
     * Builds a new PcscCardChannel around the card's basic channel on every call and links it back
     * to this connection.
     */
    @Override
    public CardChannel2 getChannel() {
        return new PcscCardChannel(this, this.card.getBasicChannel());
    }

    /**
     * Always returns true without asking the wrapped card.
     */
    @Override
    public boolean isConnected() {
        return true;
    }
}
