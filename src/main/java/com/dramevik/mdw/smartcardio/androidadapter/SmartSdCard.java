/*
 * Represents a connected card behind the native SmartSDLib interface. It receives an already
 * parsed ATR from SmartSdCardTerminal.connect. On creation it reads the card version and CID for
 * logging and toString, keeping empty strings when the library reports an error. disconnect either
 * warm-resets the card, re-parsing the ATR and redoing PPS under the terminal's settings, or ends
 * the transmission. Channels are SmartSdCardChannel objects sharing the same library instance, and
 * control commands are rejected.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import OT.mdw.Library.SmartSDLib;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.PpsInstaller;
import com.dramevik.mdw.exception.SDCardException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.AtrParser;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.SdErrorCode;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native implementation of AdapterSdCard used to manage smartSD card
 */
public class SmartSdCard extends AbstractCard {
    private static final Logger LOGGER = LoggerFactory.getLogger(SmartSdCard.class);
    
    /**
     * Replaced on each warm reset, so getATR and toString reflect the latest reset.
     */
    private AtrParser atr;
    private String version;
    private String cid;
    private SmartSdCardTerminal terminal;
    private SmartSDLib sdLib;
    
    /**
     * Creates the card object
     *
     * @param pTerminal the terminal to which the card is attached to
     * @param pSdLib     smart SD API used
     * @param pAtr       parsed answer to reset
     */
    public SmartSdCard(SmartSdCardTerminal pTerminal, SmartSDLib pSdLib, AtrParser pAtr) {
        super(pTerminal);
        LOGGER.debug("AdapterSdCard()");

        terminal = pTerminal;
        version = "";
        cid = "";
        atr = pAtr;
        sdLib = pSdLib;
        
        // The library fills a fixed 17-char buffer, and all 17 chars become the version string,
        // including any padding the library leaves.
        char[] vs = new char[17];
        char ret = sdLib.OT_SmartSDCard_GetCardVersion(vs);
        // A non-zero status is only logged; the card stays usable with an empty version.
        if(ret == 0) {
            version = new String(vs, 0, 17);
            LOGGER.debug("Card Version: " + version);
        } else {
            LOGGER.warn("Failed to get card version - " + SdErrorCode.describe(ret));
        }

        // The 16-char CID buffer is converted to bytes and then to hex for display.
        char[] cids = new char[16];
        ret = sdLib.OT_SmartSDCard_GetCID(cids);
        if(ret == 0) {
            cid = HexUtils.bytesToHex(ByteUtils.charsToBytes(cids));
            LOGGER.debug("Card CID: " + cid);
        } else {
            LOGGER.warn("Failed to get card CID - " + SdErrorCode.describe(ret));
        }
    }
    
    @Override
    public void beginExclusive() throws CardException {
        LOGGER.debug("Not implemented");
        //nothing to do here
    }
    
    @Override
    public void disconnect(boolean pReset) throws CardException {
        LOGGER.debug("disconnect");

        if(pReset) {
            LOGGER.info("Warm Reset");

            // readBytes[0] receives the ATR length, and only that many chars of the 32-char buffer
            // are parsed.
            int[] readBytes = new int[1];
            char[] reset = new char[32];
            char ret = sdLib.OT_SmartSDCard_Reset(readBytes, reset);
            if (ret != 0) {
                throw new SDCardException("Error when resetting Smart SD card", ret);
            }

            atr = new AtrParser(Arrays.copyOfRange(reset, 0, readBytes[0]));
            // The terminal's T=1-forced flag is passed as the parser's PPS-disabled setting, as
            // SmartSdCardTerminal.connect also does, so both reset paths must change together.
            atr.setPpsDisabled(this.terminal.isT1Forced());
            atr.parse();
            LOGGER.debug("ATR {}", atr);

            if(this.terminal.isPpsEnabled()) {
                // A non-zero PPS status aborts with SDCardException after the card has been reset;
                // the new ATR has already replaced the old one.
                int r = PpsInstaller.installPps(sdLib, atr);
                if(r != 0) {
                    throw new SDCardException("Error with PPS answer: Status=" + r);
                }

                LOGGER.info("Reset Protocol and Parameters Selection: OK");
            } else {
                LOGGER.warn("Reset Protocol and Parameters Selection: Not done");
            }
        }
        else {
            LOGGER.info("End Transmission");
            
            // Without a reset, the session is ended through the library, the same call that
            // SmartSdCardTerminal.close makes.
            char ret = sdLib.OT_SmartSDCard_Endtransmission();
            if (ret != 0) {
                throw new SDCardException("Error when disconnecting Smart SD card", ret);
            }
        }
    }
    
    @Override
    public void endExclusive() throws CardException {
        LOGGER.debug("Not implemented");
        //nothing to do here
    }
    
    @Override
    public ATR getATR() {
        return new ATR(atr.getAtrBytes());
    }
    
    @Override
    public ICardChannel getBasicChannel() {
        LOGGER.debug("getBasicChannel");
        return new SmartSdCardChannel(this, sdLib);
    }
    
    @Override
    public String getProtocol() {
        // The protocol chosen by PPS is not tracked, so the wildcard is reported.
        return "*";
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return true;
    }
    
    @Override
    public ICardChannel openLogicalChannel() throws CardException {
        LOGGER.debug("openLogicalChannel");
        // No logical channel is opened; a new basic channel is returned.
        return getBasicChannel();
    }

    @Override
    public String toString() {
        return "AdapterSdCard [ATR=" + atr + ", CardTerminal=" + terminal + ", Version=" + version + ", CID="
                + cid + "]";
    }

    @Override
    public byte[] transmitControlCommand(int pControlCode, byte[] pCommand) throws CardException {
        throw new CardException("Not implemented");
    }
}
