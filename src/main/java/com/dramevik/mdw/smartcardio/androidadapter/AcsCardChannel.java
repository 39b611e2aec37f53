/*
 * Adapts an ACS USB reader to the ICardChannel interface by passing raw command APDU bytes to the
 * reader through the ACS library and wrapping the reply in a ResponseAPDU. The card handed to the
 * constructor supplies both the Reader and the slot index for each exchange. Reader errors and
 * replies shorter than two bytes are reported as CardException.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.acs.smartcard.ReaderException;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AcsCardChannel class. Implements a communication with an ACS card
 */
public class AcsCardChannel implements ICardChannel {

    private static final Logger logger = LoggerFactory.getLogger(AcsCardChannel.class);
    private AcsSmartCard card;

    /**
     * Instantiates a new ACS card channel.
     *
     * @param card the ACS card
     */
    public AcsCardChannel(AcsSmartCard card) {
        this.card = card;
    }

    @Override
    public void close() throws CardException {
        // Closing the channel disconnects the whole card, without a reset, because this adapter
        // only offers the one basic channel.
        card.disconnect(false);
    }

    @Override
    public AbstractCard getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        // Always the basic channel; no logical channels are opened here.
        return 0;
    }

    @Override
    public boolean isContactLess() {
        return false;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU arg0) throws CardException {
        byte[] response;
        try {
            response = transmit(arg0.getBytes());
        } catch (ReaderException e) {
            // ReaderException comes from the ACS library, so it is wrapped to fit the
            // CardException contract of transmit.
            throw new CardException("An exception occurred", e);
        }
        return new ResponseAPDU(response);

    }

    private byte[] transmit(byte[] cmd) throws ReaderException, CardException {

        // Fixed 8192-byte receive buffer; its full length is passed to the reader as the room
        // available for the reply.
        byte rsp[] = new byte[8192];
        int rspLen = rsp.length;

        logger.debug(String.format("--> %s", HexUtils.bytesToSpacedHex(cmd,true)));
        // The Reader and the slot number both come from the object returned by getSlot, and the
        // return value is the number of bytes the reader wrote into rsp.
        int v = card.getSlot().getReader().transmit(card.getSlot().getSlot(), cmd, cmd.length, rsp, rspLen);

        byte[] retval;
        // A valid reply must hold at least the two status bytes SW1 SW2, so 0 or 1 bytes is an
        // error.
        if (v < 2) {
            String s = "";
            if (v == 1)
                s = String.format("%s", HexUtils.bytesToSpacedHex(rsp,true));

            logger.debug("<-- less than 2 elements : (" + v + ") " + s);

            throw new CardException("response's length is under 2 : (" + v + ") " + s);
        } else {
            // Only the first v bytes are copied: a reply of 90 00 gives v = 2 and a two-byte
            // array, not the 8192-byte buffer.
            retval = new byte[v];
            System.arraycopy(rsp, 0, retval, 0, v);
        }

        logger.debug(String.format("<-- %s (%d bytes received)", new ResponseAPDU(retval).toString(), v));

        return retval;
    }
}
