/*
 * Adapts a javax.smartcardio CardChannel to the application's CardChannel2 interface, converting
 * command and response APDUs through their raw byte forms and logging each exchange at debug
 * level. It keeps the Card2 connection that created it, which getCard returns and whose terminal
 * name decides isOpen.
 */
package app.card.pcsc;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A card channel backed by the basic channel of a PC/SC card.
 */
public class PcscCardChannel implements CardChannel2
{
    public static final Logger logger = LoggerFactory.getLogger(PcscCardChannel.class);
    public CardChannel channel;
    public Card2 connection;

    /**
     * Decides purely from the reader name and never queries the channel: it returns true when the
     * lowercased terminal name contains "cl" or "contactless".
     */
    @Override
    public boolean isOpen() {
        return (this.connection.terminal.getName().toLowerCase().contains("cl") ||
                this.connection.terminal.getName().toLowerCase().contains("contactless"));
    }

    public PcscCardChannel(Card2 connection, CardChannel channel) {
        this.channel = channel;
        this.connection = connection;
    }

    /**
     * Copies the command bytes into a smartcardio CommandAPDU, sends it on the wrapped channel and
     * rebuilds the reply from its bytes. Any CardException is rethrown wrapped in CardException2.
     */
    @Override
    public ResponseApdu transmit(CommandApdu commandApdu) throws CardException2 {
        logger.debug("transmit");
        try {
            logger.debug(" >> " + commandApdu.toString());
            ResponseApdu rapdu = new ResponseApdu(this.channel.transmit(
                    new CommandAPDU(commandApdu.getBytes())).getBytes());
            logger.debug(" << " + rapdu.toString());
            return rapdu;
        } catch (CardException e) {
            throw new CardException2(e);
        }
    }

    @Override
    public Card2 getCard() {
        return connection;
    }
}
