/*
 * Sends each command APDU through the shared SmartCardLibrary and wraps the raw reply in a
 * ResponseApdu; the channel keeps no state beyond the connection and library it was made with.
 */
package app.reader.terminal;

import com.dramevik.smartcardlibrary.SmartCardLibrary;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

/**
 * Sends APDUs through the Dramevik SmartCardLibrary.
 */
public class DramevikBasicChannel implements CardChannel2 {
    public static final Logger logger = LoggerFactory.getLogger(DramevikBasicChannel.class);
    public DramevikCardConnection connection;
    public SmartCardLibrary library;

    public DramevikBasicChannel(DramevikCardConnection dramevikCardConnection, SmartCardLibrary library) {
        this.connection = dramevikCardConnection;
        this.library = library;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public ResponseApdu transmit(CommandApdu apdu) throws CardException2 {
        logger.debug("transmit");
        // A null APDU fails here with NullPointerException, before anything reaches the reader.
        Objects.requireNonNull(apdu, "Null input");
        ResponseApdu responseApdu;

        logger.debug(" >> " + apdu.toString());
        byte[] response = library.sendApdu(apdu.getBytes(), 10000, 10);
        // sendApdu signals failure with null; the library's last reader error is read right after
        // the failed call and put in the exception message.
        if (response == null) {
            throw new CardException2("An error occurred: " + library.getLastReaderError());
        } else {
            responseApdu = new ResponseApdu(response);
        }
        logger.debug(" << " + responseApdu.toString());

        return responseApdu;
    }

    @Override
    public Card2 getCard() {
        return connection;
    }

}
