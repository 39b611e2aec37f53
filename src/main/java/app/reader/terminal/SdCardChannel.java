/*
 * Exchanges APDUs with a Smart SD card through SmartSDLib native calls. transmit widens each
 * command byte to a char, sends it with a timeout argument of 0, and on either time-out error
 * resets the card and retries once with 10000; any remaining nonzero error code, or a reply
 * shorter than two bytes, raises InvalidCharacterException. The reply chars are converted back to
 * bytes and cut to the length the library reported.
 */
package app.reader.terminal;

import OT.Library.SmartSDLib;

import app.card.file.CardUtils;
import app.card.exception.InvalidCharacterException;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import reader.smartsd.SmartSdError;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SdCards card channel
 */
public class SdCardChannel implements CardChannel2 {
    public static final Logger logger = LoggerFactory.getLogger(SdCardChannel.class);
    public Card2 connection;
    public SmartSDLib sdLib;

    public SdCardChannel(SmartSdCard connection, SmartSDLib sdLib) {
        logger.debug("AdapterSdCardChannel()");
        this.connection = connection;
        this.sdLib = sdLib;
    }

    @Override
    public Card2 getCard() {
        return connection;
    }

    @Override
    public ResponseApdu transmit(CommandApdu command) throws CardException2 {
        logger.debug("transmit");
        logger.debug(" >> {}", command);
        // Single-element arrays serve as out-parameters: the library writes the received length
        // into lenRecv[0].
        int[] lenRecv = new int[1];
        char[] respAPDU = new char[8192];
        // convert the byte array into a char array
        byte[] bytes = command.getBytes();
        char[] cmdAPDU = new char[bytes.length];
        for (int ii = 0; ii < bytes.length; ii++) {
            // Negative bytes widen with sign extension, so 0x9A becomes the char 0xFF9A; the low
            // eight bits still hold the original byte.
            cmdAPDU[ii] = (char) bytes[ii];
        }

        char error = sdLib.OT_SmartSDCard_AccessAPDUCommand(cmdAPDU.length,
                cmdAPDU, lenRecv, respAPDU, 0);
        // if the error of connexion occurs we retry after a reset of SD card

        if (error == SmartSdError.SD_ERR_TIME_OUT.code || error == SmartSdError.SD_ERR_Pcode_TIME_OUT.code) {
            logger.warn("Timeout error when sending APDU");
            int[] lenReset = new int[1];
            char[] respReset = new char[8192];
            error = sdLib.OT_SmartSDCard_Reset(lenReset, respReset);
            // A failed reset ends the call at once with the reset's error code, and the command is
            // not sent again.
            if (error != '\0') {
                throw new InvalidCharacterException("Error when resetting Smart SD card", error);
            } else {
                logger.warn("Retry APDU transmit ...");
                error = sdLib.OT_SmartSDCard_AccessAPDUCommand(cmdAPDU.length,
                        cmdAPDU, lenRecv, respAPDU, 10000);
            }
        }
        // The character '\0' is the library's success code; this check covers both the first
        // attempt and the retry.
        if (error != '\0') {
            throw new InvalidCharacterException("Error when sending APDU", error);
        }

        // Fewer than two received chars means no status word, reported with the
        // SD_WARNING_RESPONSE_LEN code.
        if (lenRecv[0] < 2) {
            throw new InvalidCharacterException("Error when sending APDU", SmartSdError.SD_WARNING_RESPONSE_LEN.code);
        }
        // The whole 8192-char buffer is converted, then only the first lenRecv[0] bytes are kept
        // for the response.
        ResponseApdu response = new ResponseApdu(Arrays.copyOfRange(CardUtils.toBytes(respAPDU), 0, lenRecv[0]));
        logger.debug(" << {}", response);

        return response;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

}
