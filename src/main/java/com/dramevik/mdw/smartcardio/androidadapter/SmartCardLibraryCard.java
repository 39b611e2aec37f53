/*
 * Wraps a SmartCardLibrary session as an AbstractCard. The ATR given at construction is returned
 * until a warm reset replaces it, each basic channel is a new ContactCardChannel on the same
 * library, and disconnect either powers the card on again or powers it off. Exclusive access only
 * logs.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.smartcardlibrary.SmartCardLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartCardLibraryCard extends AbstractCard {

    public SmartCardLibraryCard(ICardTerminal cardTerminal, SmartCardLibrary library, ATR atr) {
        super(cardTerminal);
        this.atr = atr;
        this.library = library;
    }

    @Override
    public void beginExclusive() throws CardException {
        logger.debug("Not implemented");
    }

    @Override
    public void disconnect(boolean reset) throws CardException {
        logger.debug("disconnect");

        // Both branches first wait one second, and an interruption of that wait is swallowed.
        if (reset) {
            // Make warm reset
            try { Thread.sleep(1000); } catch (Exception e) {}
            logger.info("Warm Reset");
            // A warm reset powers the card on again and keeps the new ATR for later getATR calls.
            atr = new ATR(library.powerOnCard());
        } else {
            // Power off card
            try { Thread.sleep(1000); } catch (Exception e) {}
            // A false result from powerOffCard is reported as a CardException.
            if(!library.powerOffCard()) {
                throw new CardException("An error happens while disconnecting card");
            }
        }
    }

    @Override
    public void endExclusive() throws CardException {
        logger.debug("Not implemented");
    }

    @Override
    public ATR getATR() {
        return atr;
    }

    @Override
    public ICardChannel getBasicChannel() {
        logger.debug("getBasicChannel");
        return new ContactCardChannel(this, library);
    }

    @Override
    public String getProtocol() {
        // Always reports "*" rather than a negotiated protocol.
        return "*";
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return true;
    }

    @Override
    public ICardChannel openLogicalChannel() throws CardException {
        logger.warn("Not implemented");
        return null;
    }

    @Override
    public byte[] transmitControlCommand(int arg0, byte[] arg1) throws CardException {
        logger.warn("Not implemented");
        return null;
    }

    private ATR atr;
    private SmartCardLibrary library;
    private static final Logger logger = LoggerFactory.getLogger(SmartCardLibraryCard.class);
}
