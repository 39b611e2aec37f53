/*
 * Sends command APDUs to a Coppernic card through its Scard object and builds the ResponseAPDU
 * from the returned data and status bytes. The protocol settings given at construction are used
 * for both sending and receiving. Closing the channel disconnects the whole card, through the
 * card's locked disconnect.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import fr.coppernic.sdk.pcsc.ApduResponse;
import fr.coppernic.sdk.pcsc.ProtocolControlInformation;
import fr.coppernic.sdk.utils.core.CpcResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CoppernicCardChannel class. Implements a communication with a Coppernic card
 */
public class CoppernicCardChannel implements ICardChannel {

    private static final Logger logger = LoggerFactory.getLogger(CoppernicCardChannel.class);

    private CoppernicCard card;

    private ProtocolControlInformation protocolInfo;

    /**
     * Instantiates a new Coppernic card channel.
     *
     * @param card the Coppernic card
     * @param protocolInfo the information on the dialogue protocol
     */
    public CoppernicCardChannel(CoppernicCard card,
                                ProtocolControlInformation protocolInfo) {
        logger.debug("AdapterCoppernicCardChannel()");
        this.protocolInfo = protocolInfo;
        this.card = card;
    }

    @Override
    public void close() throws CardException {
        logger.debug("close");
        card.disconnect(false);
    }

    @Override
    public AbstractCard getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        return 0;
    }

    @Override
    public boolean isContactLess() {
        // Always reports a contactless channel.
        return true;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU arg0) throws CardException {
        logger.debug("transmit");
        ApduResponse response = new ApduResponse();
        logger.debug(" >> " + arg0.toString());
        // The same protocol settings object is passed as both the send and the receive parameter,
        // and the response object is filled in by the call.
        CpcResult.RESULT result = card.getScard().transmit(protocolInfo,
                arg0.getBytes(),
                protocolInfo,
                response);
        // Only the transport result is checked here; a card error status still returns normally
        // inside the ResponseAPDU.
        if (result != CpcResult.RESULT.OK) {
            throw new CardException("Error transmitting command", new CpcResult.ResultException(result));
        }

        // Debug only
        logger.debug("Transmission " + ((response.getCommandSucceeded()) ? "OK" : "KO"));
        logger.debug("Response Data   " + HexUtils.bytesToSpacedHex(response.getData(), true));
        logger.debug("Response Status " + HexUtils.bytesToSpacedHex(response.getStatus(), true));
        logger.debug("Status result   " + response.getSatusAsResult().name()
                + " " + response.getSatusAsResult().getMessage());
        logger.debug("Failed reason   " + Byte.toString(response.getFailedReason()));

        // Data and status are joined into one APDU: 3 data bytes followed by 90 00 give a 5-byte
        // response whose last two bytes are the status word.
        ResponseAPDU rApdu = new ResponseAPDU(ByteUtils.concat(response.getData(), response.getStatus()));
        logger.debug(" << " + rApdu.toString());
        return rApdu;
    }

}
