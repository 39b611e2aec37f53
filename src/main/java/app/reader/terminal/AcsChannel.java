/*
 * Sends APDUs to the card through the Reader slot of its owning AcsCardConnection.
 * transmit(CommandApdu) serialises the command and delegates to transmit(byte[]), which exchanges
 * it through a fixed 8192-byte buffer, rejects replies shorter than the two status bytes, and
 * wraps exactly the received bytes in a ResponseApdu. A ReaderException from the byte-level call
 * is rethrown as CardException2 by the command-level call.
 */
package app.reader.terminal;

import com.acs.smartcard.ReaderException;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.crypto.util.HexUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcsChannel implements CardChannel2 {
    public static final Logger logger = LoggerFactory.getLogger(AcsChannel.class);
    public AcsCardConnection connection;

    public AcsChannel(AcsCardConnection connection) {

        this.connection = connection;
    }

    @Override
    public Card2 getCard() {
        return connection;
    }

    @Override
    public ResponseApdu transmit(CommandApdu command) throws CardException2 {

        ResponseApdu response;
        try {
            response = transmit(command.getBytes());
        } catch (ReaderException e) {
            throw new CardException2("An exception occurred", e);
        }
        return response;
    }

    /**
     * Shared by transmit(CommandApdu); a ReaderException from this method is wrapped there into
     * CardException2.
     */
    public final ResponseApdu transmit(byte[] bytes) throws ReaderException, CardException2 {

        // The same 8192 is passed to Reader.transmit as the largest reply it may write into this
        // buffer.
        byte[] responseBuffer = new byte[8192];
        logger.debug(String.format("--> %s",
                HexUtil.bytesToSpacedHex(bytes, true)));

        // The number of bytes actually received comes back as the return value; bytes of
        // responseBuffer beyond that count are not part of the reply.
        int length = connection.acsTerminal.reader.transmit(connection.acsTerminal.slot, bytes, bytes.length,
                responseBuffer, 8192);
        // A valid response needs at least SW1 and SW2, so a count of 0 or 1 is reported as
        // CardException2 after logging.
        if (length < 2) {
            String reponseString = "";
            if (length == 1) {
                reponseString = String.format("%s",
                        HexUtil.bytesToSpacedHex(responseBuffer, true));
            }
            logger.debug("<-- less than 2 elements : (" + length + ") " + reponseString);
            throw new CardException2("response's length is under 2 : (" + length + ") " + reponseString);
        }
        // Copy to new array
        byte[] response = new byte[length];
        // Trims the buffer to exactly the received length, because ResponseApdu takes the whole
        // array as the response.
        System.arraycopy(responseBuffer, 0, response, 0, length);
        logger.debug(String.format("<-- %s (%d bytes received)",
                new ResponseApdu(response).toString(), length));
        return new ResponseApdu(response);
    }

    @Override
    public boolean isOpen() {
        return false;
    }

}
