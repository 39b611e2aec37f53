/*
 * Represents a powered card session on one slot of the terminal's Reader; every hardware call goes
 * through acsTerminal.reader and acsTerminal.slot. The card is already cold-reset and its protocol
 * mask applied by AcsCardTerminal.connect before this object is built. Each getChannel call
 * returns a new AcsChannel over this same connection, and disconnect either warm-resets or powers
 * down that slot.
 */
package app.reader.terminal;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;

import org.slf4j.LoggerFactory;

public class AcsCardConnection extends Card2 {
    public AcsCardTerminal acsTerminal;

    static {
        LoggerFactory.getLogger(AcsCardConnection.class);
    }

    public AcsCardConnection(AcsCardTerminal terminal) {
        super(terminal);
        acsTerminal = terminal;
    }

    @Override
    public CardChannel2 getChannel() {
        return new AcsChannel(this);
    }

    @Override
    public void disconnect(boolean reset) throws CardException2 {

        // Power-down is the default action; a reset request switches it to a warm reset, and the
        // error message names whichever action failed.
        int action = Reader.CARD_POWER_DOWN;
        if (reset) {
            action = Reader.CARD_WARM_RESET;
        }
        try {
            acsTerminal.reader.power(acsTerminal.slot, action);
        } catch (ReaderException e) {
            throw new CardException2("ReaderException when " + (reset ? "CARD_WARM_RESET" : "Reader.CARD_POWER_DOWN"), e);
        }
    }

    @Override
    public Atr getAtr() {
        // The ATR is read from the Reader for this slot on each call, not cached here.
        return new Atr(acsTerminal.reader.getAtr(acsTerminal.slot));
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void connect() throws CardException2 {
        //everything is done in AcsCardTerminal.connect()
    }

    @Override
    public void beginExclusive() throws CardException2 {
        // nothing to do
    }

}
