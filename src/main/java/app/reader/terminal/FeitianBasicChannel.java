/*
 * Exchanges APDUs with the card through the Card object's transApdu, using a fixed receive buffer
 * and turning the library's return code into either a trimmed ResponseApdu or a CardException2.
 */
package app.reader.terminal;

import com.feitian.reader.devicecontrol.Card;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto.util.HexUtil;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

/**
 * Channel for Feitian device
 */

public class FeitianBasicChannel implements CardChannel2 {

    public static final Logger logger = LoggerFactory.getLogger(FeitianBasicChannel.class);
    public FeitianCardConnection connection;
    public Card card;

    public FeitianBasicChannel(FeitianCardConnection fFeitianCardConnection, Card card) {
        this.connection = fFeitianCardConnection;
        this.card = card;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public ResponseApdu transmit(CommandApdu apdu) throws CardException2 {

        byte[] sendBuf = apdu.getBytes();
        // Replies are copied into this 8192-byte buffer; a return code of 0xf002 is reported as
        // the buffer being too small.
        byte[] recvBuf = new byte[8192];
        // transApdu fills this length array; only slot 0 is used as the reply length, and slot 1
        // is just logged.
        int[] recvLen = new int[2];

        logger.debug(String.format("--> %s", HexUtil.bytesToSpacedHex(sendBuf, true)));

        int ret = card.transApdu(sendBuf.length, sendBuf, recvLen, recvBuf);
        if (ret == 0) {
            logger.debug("transmit Apdu ok : " + recvLen[0] + "/" + recvLen[1]);
            // Only the first recvLen[0] bytes are kept: with recvLen[0] = 2 and the buffer
            // starting 90 00, the response is exactly 90 00.
            byte[] response = new byte[recvLen[0]];
            System.arraycopy(recvBuf, 0, response, 0, recvLen[0]);
            logger.debug(String.format("<-- (%d) %s", recvLen[0], HexUtil.bytesToSpacedHex(response, true)));
            return new ResponseApdu(response);
        } else if (ret == 0xf002) {
            logger.debug("<-- !! ERROR receive buffer not enough");
            throw new CardException2("receive buffer not enough");
        } else if (ret == 0x03) {
            logger.debug("<-- !! ERROR card is absent");
            throw new CardException2("card is absent");
        } else {
            logger.debug("<-- !! ERROR trans apdu error " + ret);
            throw new CardException2("trans apdu error " + ret);
        }
    }

    @Override
    public Card2 getCard() {
        return connection;
    }
}
