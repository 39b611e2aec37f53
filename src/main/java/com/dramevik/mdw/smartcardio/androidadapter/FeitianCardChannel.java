/*
 * Sends APDUs to a Feitian reader through its Card object and turns the result code into a
 * ResponseAPDU or a CardException. It always reports channel 0 of a contact card, and closing it
 * powers off the whole card through FeitianCard.disconnect.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.feitian.reader.devicecontrol.Card;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.codec.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeitianCardChannel implements ICardChannel {
    public FeitianCardChannel(final FeitianCard feitianCard, final Card deviceCard) {
        this.feitianCard = feitianCard;
        this.deviceCard = deviceCard;
    }

    @Override
    public void close() throws CardException {
        logger.debug("close > ftCard.PowerOff()");
        feitianCard.disconnect(false);
    }

    @Override
    public AbstractCard getCard() {
        return feitianCard;
    }

    @Override
    public int getChannelNumber() {
        return 0;
    }

    @Override
    public boolean isContactLess() {
        return false;
    }

    @Override
    public ResponseAPDU transmit(final CommandAPDU cmd) throws CardException {
        byte[] commandBuffer = cmd.getBytes();
        // Fixed 8192-byte receive buffer; the device reports the actual response length in
        // responseInt[0].
        byte[] responseBuffer = new byte[8192];
        int[] responseInt = new int[2];

        logger.debug(String.format("--> %s", HexUtils.bytesToSpacedHex(commandBuffer, true)));

        int ret = deviceCard.transApdu(commandBuffer.length, commandBuffer, responseInt, responseBuffer);
        byte[] response;

        // Only the first responseInt[0] bytes are copied, so a status-only reply of 90 00 gives
        // responseInt[0] = 2 and a two-byte ResponseAPDU.
        if (ret == 0) {
            logger.debug("transmit Apdu ok : " + responseInt[0] + "/" + responseInt[1]);
            response = new byte[responseInt[0]];
            System.arraycopy(responseBuffer, 0, response, 0, responseInt[0]);
            logger.debug(String.format("<-- (%d) %s", responseInt[0], HexUtils.bytesToSpacedHex(response, true)));
            return new ResponseAPDU(response);
        } else if (ret == 0xF002) {
            logger.debug("<-- !! ERROR receive buffer not enough");
            throw new CardException("receive buffer not enough");
        } else if (ret == 3) {
            logger.debug("<-- !! ERROR card is absent");
            throw new CardException("card is absent");
        } else {
            logger.debug("<-- !! ERROR trans apdu error " + ret);
            throw new CardException("trans apdu error " + ret);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(FeitianCardChannel.class);
    private FeitianCard feitianCard;
    private Card deviceCard;
}
