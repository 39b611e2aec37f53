/*
 * Represents the single microSD slot driven by the native SmartSDLib. The constructor loads the
 * library, logs its version, and reads the PPS and T=1 options from the context when it implements
 * ISDCardParams. connect runs a fixed sequence: validate the protocol name, locate the card path,
 * initialise the card, ask for 61xx/6Cxx response handling, reset, parse the ATR, optionally
 * install PPS, then hand the library and ATR to a new SmartSdCard. close ends the transmission on
 * that same library instance.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import OT.mdw.Library.SmartSDLib;

import android.content.Context;

import com.dramevik.mdw.codec.PpsInstaller;
import com.dramevik.mdw.exception.SDCardException;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CardNotPresentException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.AtrParser;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.ISDCardParams;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.SdErrorCode;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native implementation of AdapterSdCardTerminal used to manage smartSD card
 */
public class SmartSdCardTerminal implements ICardTerminal {
    private static final Logger LOGGER = LoggerFactory.getLogger(SmartSdCardTerminal.class);

    /**
     * Defaults to true and is cleared when the context reports PPS disabled; SmartSdCard reads it
     * again on each warm reset.
     */
    private boolean ppsEnabled;
    /**
     * Handed to AtrParser.setPpsDisabled on every reset, both here and in SmartSdCard.disconnect.
     */
    private boolean t1Forced;
    private Context context;
    private String version;
    /**
     * One library instance per terminal, shared with every SmartSdCard and SmartSdCardChannel it
     * creates.
     */
    private SmartSDLib sdLib;

    /**
     * Constructor
     *
     * @param pContext the context - Some {@link ISDCardParams} params can be passed with the context
     */
    public SmartSdCardTerminal(Context pContext) {
        LOGGER.debug("AdapterSdCardTerminal()");

        context = pContext;
        ppsEnabled = true;
        t1Forced = false;
        version = "";

        sdLib = new SmartSDLib();
        char[] ver = new char[32];
        sdLib.OT_SmartSDCard_GetDLLVersion(ver);
        // Only the first 16 of the 32 buffer chars form the version string.
        version = new String(ver, 0, 16);
        LOGGER.info("Smart SD Library version " + version + " loaded");

        if(context instanceof ISDCardParams) {
            ppsEnabled = !((ISDCardParams)context).isPPSDisabled();
            t1Forced = ((ISDCardParams)context).isT1Forced();
        }
    }

    @Override
    public void close() throws CardException {
        LOGGER.debug("close");

        LOGGER.info("End Transmission");
        char ret = sdLib.OT_SmartSDCard_Endtransmission();
        if (ret != 0) {
            throw new SDCardException("Error when disconnecting Smart SD card", ret);
        }
    }

    @Override
    public ICard connect(String pProtocol) throws CardException {
        LOGGER.debug("connect " + ((pProtocol == null) ? "NULL" : pProtocol));
        // Null is rejected with NullPointerException before validation, although the debug line
        // above still logs it as NULL.
        Objects.requireNonNull(pProtocol, "Null input");

        // Only "*", "T=0" and "T=1" pass, and the accepted value is not used afterwards.
        if(!pProtocol.equals("*") && !pProtocol.equals("T=0") && !pProtocol.equals("T=1")) {
            throw new IllegalArgumentException("Invalid protocol");
        }

        // isCardPresent always returns true, so this check does not throw.
        if(!isCardPresent()) {
            throw new CardNotPresentException("Card is not present");
        }

        LOGGER.warn("Protocol argument is ignored");

        // Search for smart SD card path
        int[] readBytes = new int[1];
        char[] cardPath = new char[8192];
        // The library writes the card path into cardPath and its length into readBytes[0]; only
        // that many chars form the path.
        char ret = sdLib.OT_SmartSDCard_SearchCard(context, cardPath, readBytes);
        if (ret != 0) {
            throw new SDCardException("Error when searching smartSD card", ret);
        }

        // Initialize smart SD card
        String cardPathString = new String(cardPath, 0, readBytes[0]);
        LOGGER.info("Initializing Smart SD card at " + cardPathString);

        ret = sdLib.OT_SmartSDCard_Initialization(cardPathString);
        if (ret != 0) {
            throw new SDCardException("Error when initializing Smart SD card", ret);
        }

        // A failure here only warns, so connect goes on without that response handling.
        ret = sdLib.OT_SmartSDCard_SetupAPDUReturnStatus(1);
        if (ret != 0) {
            LOGGER.warn("Failed to set up APDU 61xx and 6Cxx response handling - " + SdErrorCode.describe(ret));
        }

        int[] readBytes2 = new int[1];
        char[] reset = new char[32];
        // readBytes2[0] holds the ATR length; chars beyond it in the 32-char buffer are ignored.
        ret = sdLib.OT_SmartSDCard_Reset(readBytes2, reset);
        if (ret != 0) {
            throw new SDCardException("Error when resetting Smart SD card", ret);
        }
        
        AtrParser atr = new AtrParser(Arrays.copyOfRange(reset, 0, readBytes2[0]));
        atr.setPpsDisabled(this.t1Forced);
        atr.parse();
        LOGGER.debug("ATR {}", atr);

        if(ppsEnabled) {
            // A non-zero PPS status aborts connect after the card has already been initialised and
            // reset; the message includes the parsed ATR.
            int r = PpsInstaller.installPps(sdLib, atr);
            if(r != 0) {
                throw new SDCardException("Error with PPS answer: " + r + " - ATR " + atr);
            }

            LOGGER.info("Setup Protocol and Parameters Selection: OK");
        } else {
            LOGGER.warn("Setup Protocol and Parameters Selection: Not done");
        }

        // The card object gets the shared library and the parsed ATR; its constructor then queries
        // the version and CID.
        return new SmartSdCard(this, sdLib, atr);
    }
    
    @Override
    public String getName() {
        return "MicroSD native terminal";
    }

    @Override
    public TerminalType getType() {
        return TerminalType.MICROSD;
    }

    @Override
    public boolean isCardPresent() throws CardException {
        // Presence is not checked; the card is always reported as present
        return true;
    }

    public final boolean isPpsEnabled() {
        return ppsEnabled;
    }

    public final boolean isT1Forced() {
        return t1Forced;
    }

    @Override
    public String toString() {
        return "AdapterSdCardTerminal [isPPSEnabled=" + ppsEnabled + ", isT1Forced=" + t1Forced + ", Context=" + context + ", Version=" + version + "]";
    }

    @Override
    public boolean waitForCardAbsent(long milliseconds) throws CardException {
        LOGGER.warn("Not implemented");
        //nothing to do here
        return false;
    }

    @Override
    public boolean waitForCardPresent(long milliseconds) throws CardException {
        LOGGER.warn("Not implemented");
        //nothing to do here
        return false;
    }
}
