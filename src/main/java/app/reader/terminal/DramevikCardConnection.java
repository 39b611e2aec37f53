/*
 * Represents a card already powered on by DramevikCardTerminal.connect, with every operation going
 * straight to the shared SmartCardLibrary. disconnect either powers the card on again or powers it
 * off, each after a one-second pause, while connect and beginExclusive only log. Each getChannel
 * call returns a new channel over the same library.
 */
package app.reader.terminal;

import com.dramevik.smartcardlibrary.SmartCardLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;

/**
 * Card connection for the Dramevik contact reader. The ATR is cached and is replaced only when the
 * card is reset.
 */
public class DramevikCardConnection extends Card2 {
    public static final Logger logger = LoggerFactory.getLogger(DramevikCardConnection.class);
    public Atr atr;
    public SmartCardLibrary library;

    public DramevikCardConnection(CardTerminal2 terminal, SmartCardLibrary library, Atr atr) {
        super(terminal);
        this.atr = atr;
        this.library = library;
    }

    @Override
    public void connect() throws CardException2 {
        logger.debug("Not implemented");
    }

    @Override
    public void disconnect(boolean resetCard) throws CardException2 {
        logger.debug("disconnect");
        // With resetCard true the card is powered on again rather than off, and the bytes returned
        // become the ATR that getAtr hands out from then on.
        if (resetCard) {
            try {
                // An InterruptedException ends the pause early and is dropped, so the power call
                // below still runs.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            logger.info("Warm Reset");
            byte[] response = library.powerOnCard();
            atr = new Atr(response);
        } else {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // A false result from powerOffCard is the only failure reported; the cached ATR is
            // left as it was.
            if (!library.powerOffCard()) {
                throw new CardException2("An error happens while disconnecting card");
            }
        }
    }

    @Override
    public void beginExclusive() throws CardException2 {
        logger.debug("Not implemented");
    }

    @Override
    public Atr getAtr() {
        return atr;
    }

    @Override
    public CardChannel2 getChannel() {
        logger.debug("getBasicChannel");
        return new DramevikBasicChannel(this, library);
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
