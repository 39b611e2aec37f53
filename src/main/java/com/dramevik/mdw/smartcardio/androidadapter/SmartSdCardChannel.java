/*
 * Carries command APDUs to the card through SmartSDLib. transmit copies the APDU into a char
 * buffer and sends it with 0 as the last argument. After a timeout status it resets the card once
 * and resends with 10000 as the last argument. Any remaining error status, or a reply shorter than
 * two bytes, raises SDCardException. Reply chars are converted back to bytes and trimmed to the
 * reported length. close ends the whole card's transmission, not just this channel.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import OT.mdw.Library.SmartSDLib;

import com.dramevik.mdw.exception.SDCardException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.SdErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartSdCardChannel implements ICardChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SmartSdCardChannel.class);
    
    private AbstractCard card;
    private SmartSDLib sdLib;
    
    public SmartSdCardChannel(SmartSdCard pCard, SmartSDLib pSdLib) {
        LOGGER.debug("AdapterSdCardChannel()");
        card = pCard;
        sdLib = pSdLib;
    }
    
    @Override
    public void close() throws CardException {
        LOGGER.debug("close");
        card.disconnect(false);
    }
    
    @Override
    public AbstractCard getCard() {
        return card;
    }
    
    @Override
    public int getChannelNumber() {
        // Only the basic channel exists, so the number is always 0.
        return 0;
    }

    @Override
    public boolean isContactLess() {
        return false;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU pCapdu) throws CardException {
        LOGGER.debug("transmit");
        LOGGER.debug(" >> {}", pCapdu);

        // Allocate the response buffer
        int[] responseLen = new int[1];
        // Reply buffer of 8192 chars; responseLen[0] tells how many are valid.
        char[] rbuf = new char[8192];
        
        // Convert byte buffer in char buffer
        byte[] commandData = pCapdu.getBytes();
        char[] cbuf = new char[commandData.length];
        for (int t = 0; t < commandData.length; t++) {
            // Each byte is widened to one char, so cbuf has exactly commandData.length entries.
            cbuf[t] = (char) commandData[t];
        }
        
        // Transmit APDU to SD card
        char ret = sdLib.OT_SmartSDCard_AccessAPDUCommand(commandData.length, cbuf, responseLen, rbuf, 0);
        // Only the two timeout codes trigger recovery; any other error goes straight to the status
        // check below.
        if ((ret == SdErrorCode.SD_ERR_TIME_OUT.code)
                || (ret == SdErrorCode.SD_ERR_Pcode_TIME_OUT.code)) {

            LOGGER.warn("Timeout error when sending APDU");

            // Reset Card
            int[] readBytes = new int[1];
            char[] reset = new char[8192];
            // The ATR returned by this reset is discarded, so the SmartSdCard keeps its earlier
            // ATR.
            ret = sdLib.OT_SmartSDCard_Reset(readBytes, reset);
            if (ret != 0) {
                throw new SDCardException("Error when resetting Smart SD card", ret);
            }

            LOGGER.warn("Retry APDU transmit ...");

            // Retry APDU transmission
            ret = sdLib.OT_SmartSDCard_AccessAPDUCommand(commandData.length, cbuf, responseLen, rbuf, 10000);
        }

        // Check transmission status
        if (ret != 0) {
            throw new SDCardException("Error when sending APDU", ret);
        }
        // A reply must hold at least the two status bytes, SW1 and SW2, before a ResponseAPDU is
        // built.
        if (responseLen[0] < 2) {
            throw new SDCardException("Error when sending APDU", SdErrorCode.SD_WARNING_RESPONSE_LEN.code);
        }
        
        //Convert char[] responseBytes to byte[] responseData
        byte[] responseData = ByteUtils.charsToBytes(rbuf);
        // The whole 8192-char buffer is converted, then cut to responseLen[0] bytes; a 2-byte 9000
        // reply, for example, keeps only those two bytes.
        responseData = ByteUtils.subArray(responseData, 0, responseLen[0]);
        
        ResponseAPDU rapdu = new ResponseAPDU(responseData);
        LOGGER.debug(" << {}", rapdu);

        return rapdu;
    }
}
