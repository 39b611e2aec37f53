/*
 * Presents a Smart SD card as a CardTerminal2 using the SmartSDLib native library. The constructor
 * reads the library version and, when the context implements SmartSdCapabilities, decides whether
 * PPS is sent and whether T=1 is forced. connect runs a fixed sequence: search for the card,
 * initialise it by name, enable 61xx/6Cxx handling, reset to obtain the ATR, parse it, optionally
 * install PPS, and wrap the library and ATR in a SmartSdCard. Each step except the status-handling
 * setup throws InvalidCharacterException on a nonzero error code.
 */
package app.reader.terminal;

import OT.Library.SmartSDLib;

import android.content.Context;

import app.card.exception.InvalidCharacterException;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import reader.smartsd.SmartSdAtr;
import reader.smartsd.SmartSdCapabilities;
import reader.smartsd.SmartSdError;
import app.crypto.util.PpsInstaller;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SdCards implementation based on the Smart SD native library
 */
public class SdCardTerminal implements CardTerminal2 {

    public static final Logger logger = LoggerFactory.getLogger(SdCardTerminal.class);
    public String version;
    public SmartSDLib sdLib;
    public Context Context;
    public boolean ppsEnabled;
    public boolean t1Forced;

    public SdCardTerminal(Context Context) {
        logger.debug("AdapterSdCardTerminal()");

        this.Context = Context;
        // These defaults (PPS on, T=1 not forced) stay in effect when the context does not
        // implement SmartSdCapabilities.
        ppsEnabled = true;
        t1Forced = false;
        version = "";

        sdLib = new SmartSDLib();
        char[] lib = new char[32];
        // get the version of the library
        sdLib.OT_SmartSDCard_GetDLLVersion(lib);
        // Only the first 16 of the 32 chars are kept; a shorter version string leaves trailing
        // '\0' chars in the result.
        version = new String(lib,0,16);
        logger.info("Smart SD Library version " + version + " loaded");
        if (Context instanceof SmartSdCapabilities) {
            SmartSdCapabilities caps = (SmartSdCapabilities) Context;
            // PPS is sent only when caps.isAvailable() is false, and T=1 forcing follows
            // caps.isOpen(); for example isAvailable true and isOpen true gives no PPS and
            // defaultPps true on the ATR.
            ppsEnabled = !caps.isAvailable();
            t1Forced = caps.isOpen();
        }

    }

    @Override
    public TerminalType getType() {
        return TerminalType.MICROSD;
    }

    @Override
    public String getName() {
        return "MicroSD native terminal";
    }

    @Override
    public Card2 connect(String protocol) throws CardException2 {

        logger.debug("connect " + protocol);
        // Only "*", "T=0" and "T=1" pass; anything else throws IllegalArgumentException, and a
        // null protocol fails on the equals call.
        if (!protocol.equals(("*")) && !protocol.equals("T=0") && !protocol.equals("T=1")) {
            throw new IllegalArgumentException("Invalid protocol");
        }
        logger.warn("Protocol argument is ignored");

        // search card
        int[] lenOfName = new int[1];
        char[] cardName = new char[8192];
        char error = sdLib.OT_SmartSDCard_SearchCard(Context, cardName,
                lenOfName);

        if (error != '\0') {
            throw new InvalidCharacterException("Error when searching smartSD card", error);
        }
        // The card name is the first lenOfName[0] chars the search wrote into cardName.
        String nameOfSD = new String(cardName, 0, lenOfName[0]);

        // initialisation connexion
        logger.info("Initializing Smart SD card at " + nameOfSD);
        error = sdLib.OT_SmartSDCard_Initialization(nameOfSD);
        if (error != '\0') {
            throw new InvalidCharacterException("Error when initializing Smart SD card", error);
        }
        // handle 61xx and 6Cxx responses
        error = sdLib.OT_SmartSDCard_SetupAPDUReturnStatus(1);
        // A failure here is only logged, and the connection continues without that response
        // handling.
        if (error != '\0') {
            logger.warn("Failed to set up APDU 61xx and 6Cxx response handling - " + SmartSdError.describeError(error));
        }
        // reset
        lenOfName = new int[1];
        char[] _resp = new char[32];
        // lenOfName is replaced by a fresh array and now receives the ATR length written into the
        // 32-char _resp buffer.
        error = sdLib.OT_SmartSDCard_Reset(lenOfName, _resp);
        if (error != '\0') {
            throw new InvalidCharacterException("Error when resetting Smart SD card", error);
        }
        // copy the ATR
        SmartSdAtr atr = new SmartSdAtr(Arrays.copyOfRange(_resp, 0, lenOfName[0]));
        atr.defaultPps = t1Forced;

        atr.parseAtr();
        logger.debug("ATR {}", atr);

        Card2 connection;

        if (ppsEnabled) {
            // PPS to exchange the protocol parameters

            int i = PpsInstaller.installPps(sdLib, atr);
            // A nonzero PPS result aborts connect; the message carries that result and the parsed
            // ATR.
            if (i != 0) {
                throw new InvalidCharacterException("Error with PPS answer: " + i + " - ATR " + atr);

            }
            logger.info("Setup Protocol and Parameters Selection: OK");
        } else {
            logger.warn("Setup Protocol and Parameters Selection: Not done");

        }
        connection = new SmartSdCard(this, sdLib, atr);

        // all is fine we return the card

        return connection;
    }

    @Override
    public boolean isCardPresent() throws CardException2 {
        // Reports a card as present without asking the library; a missing card shows up as an
        // error from connect instead.
        return true;
    }

    @Override
    public String toString() {
        return "AdapterSdCardTerminal [isPPSEnabled=" + ppsEnabled
                + ", isT1Forced=" + t1Forced
                + ", Context=" + Context
                + ", Version=" + version + "]";
    }

}
