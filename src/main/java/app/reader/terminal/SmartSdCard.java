/*
 * Presents a Smart SD card reached through SmartSDLib as a Card2. The constructor reads the card
 * version and CID once and keeps them for toString. disconnect either warm-resets the card and
 * re-parses its ATR, optionally sending a PPS, or ends the transmission. getChannel wraps the same
 * library handle in an SdCardChannel. Library calls return a char status where 0 means success;
 * other values become log text through SmartSdError.describeError or are thrown as
 * InvalidCharacterException.
 */
package app.reader.terminal;

import OT.Library.SmartSDLib;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.card.exception.InvalidCharacterException;
import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import reader.smartsd.SmartSdAtr;
import reader.smartsd.SmartSdError;
import app.crypto.util.HexUtil;
import app.crypto.util.PpsInstaller;

/**
 * Wraps the {@link SmartSDLib} to operate on the card
 *
 */
public class SmartSdCard extends Card2 {
    public SmartSDLib sdLib;
    public SmartSdAtr atr;
    public String cardVersion;
    public String cardCid;
    public SdCardTerminal sdTerminal;
    public static final Logger logger = LoggerFactory.getLogger(SmartSdCard.class);

    /**
     * Constructor
     *
     * @param terminal is the instance of investigated card reader
     * @param sdLib    is the instance of wrapped SmartSD library
     * @param atr      is the SmartSD card ATR (unprocessed)
     */
    public SmartSdCard(SdCardTerminal terminal, SmartSDLib sdLib, SmartSdAtr atr) {
        super(terminal);
        logger.debug("AdapterSdCard()");
        this.sdTerminal = terminal;
        this.cardVersion = "";
        this.cardCid = "";
        this.atr = atr;
        this.sdLib = sdLib;

        char status;

        // Get card version
        char[] version = new char[17];
        // If either query fails, its field keeps the empty-string default and construction
        // continues.
        status = sdLib.OT_SmartSDCard_GetCardVersion(version);
        if (status == 0) {
            // The string always covers all 17 chars of the buffer, whatever length the library
            // filled.
            this.cardVersion = new String(version, 0, version.length);
            logger.debug("Card Version: " + this.cardVersion);
        } else {
            logger.warn("Failed to get card version - " +
                SmartSdError.describeError(status));
        }

        // Get card CID
        char[] cid = new char[16];
        status = this.sdLib.OT_SmartSDCard_GetCID(cid);
        if (status == 0) {
            // The 16 CID chars are converted to bytes and then to a hex string.
            this.cardCid = HexUtil.bytesToHex(CardUtils.toBytes(cid));
            logger.debug("Card CID: " + this.cardCid);
        } else {
            logger.warn("Failed to get card CID - " +
                SmartSdError.describeError(status));
        }
    }

    @Override
    public void disconnect(boolean resetCard) throws CardException2 {
        logger.debug("disconnect");
        if (resetCard) {
            logger.info("Warm Reset");
            int[] atrSize = new int[1];
            // The reset writes the ATR into this 32-char buffer and its length into atrSize[0];
            // only that prefix is kept below.
            char[] atrBytes = new char[32];
            char status = sdLib.OT_SmartSDCard_Reset(atrSize, atrBytes);
            if (status != 0) {
                throw new InvalidCharacterException("Error when resetting Smart SD card",
                    status);
            }
            atr = new SmartSdAtr(Arrays.copyOfRange(atrBytes, 0, atrSize[0]));
            // defaultPps has to be set before parseAtr, because parseAtr reads it when building
            // the PPS command.
            atr.defaultPps = sdTerminal.t1Forced;
            atr.parseAtr();
            logger.debug("ATR {}", atr);
            // The PPS built from the new ATR is sent only when the terminal enables it; otherwise
            // only a warning is logged.
            if (sdTerminal.ppsEnabled) {
                int ppsStatus = PpsInstaller.installPps(sdLib, atr);
                if (ppsStatus != 0) {
                    throw new InvalidCharacterException("Error with PPS answer: Status=" + ppsStatus);
                }
                logger.info("Reset Protocol and Parameters Selection: OK");
            } else {
                logger.warn("Reset Protocol and Parameters Selection: Not done");
            }
        } else {
            logger.info("End Transmission");
            char status = sdLib.OT_SmartSDCard_Endtransmission();
            if (status != 0) {
                throw new InvalidCharacterException("Error when disconnecting Smart SD card",
                    status);
            }
        }
    }


    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public Atr getAtr() {
        return new Atr(CardUtils.toBytes(atr.atrBytes));
    }

    @Override
    public void connect() throws CardException2 {
        logger.debug("Not implemented");
    }

    @Override
    public void beginExclusive() throws CardException2 {
        logger.debug("Not implemented");
    }

    @Override
    public CardChannel2 getChannel() {
        logger.debug("getBasicChannel");
        // Each call returns a new channel object, and all of them share the same sdLib.
        return new SdCardChannel(this, sdLib);
    }

    /**
     * Describe the object:{@link #cardCid}, {@link #cardVersion}, {@link #atr}
     */
    @Override
    public String toString() {
        return "AdapterSdCard [ATR=" + atr + ", CardTerminal=" + sdTerminal + ", Version=" +
            cardVersion + ", CID=" + cardCid + "]";
    }
}
