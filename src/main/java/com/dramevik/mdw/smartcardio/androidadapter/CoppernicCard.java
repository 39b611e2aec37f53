/*
 * Represents a card reached through the Coppernic PC/SC Scard object, holding the protocol
 * settings agreed at connection. A Lock and an AtomicBoolean are handed in, so the connected flag
 * and any exclusive session are shared with whoever else holds them. beginExclusive and
 * endExclusive hold and release that lock, and disconnect takes it as well, so a disconnect waits
 * while another thread holds an exclusive session. Channels made by getBasicChannel send their
 * APDUs through getScard with the same protocol settings.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;

import fr.coppernic.sdk.pcsc.ProtocolControlInformation;
import fr.coppernic.sdk.pcsc.Scard;
import fr.coppernic.sdk.utils.core.CpcResult;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CoppernicCard class. Implements a Coppernic card
 */
public class CoppernicCard extends AbstractCard {

    private final static Logger logger = LoggerFactory.getLogger(CoppernicCard.class);

    private Lock lock;

    private Scard scard;

    private ProtocolControlInformation protocolInfo;

    /**
     * Shared with the code that created the card; disconnect sets it to false.
     */
    private AtomicBoolean connected;

    /**
     * Instantiates a new coppernic card.
     *
     * @param terminal the Coppernic card terminal
     * @param scard the scard object
     * @param sharedCardConnected the shared card connected
     * @param lock the lock to block card access
     * @param protocolInfo the protocol info
     */
    public CoppernicCard(CoppernicCardTerminal terminal,
                         Scard scard,
                         ProtocolControlInformation protocolInfo,
                         Lock lock,
                         AtomicBoolean sharedCardConnected) {
        super(terminal);
        this.connected = sharedCardConnected;
        this.protocolInfo = protocolInfo;
        this.lock = lock;
        this.scard = scard;
    }

    /**
     * Returns the Scard object
     * @return the scard object
     */
    public final Scard getScard() {
        return scard;
    }

    @Override
    public void beginExclusive() throws CardException {
        logger.debug("beginExclusive");
        // The lock stays held until endExclusive, which must be called to release it.
        lock.lock();
    }

    @Override
    public void disconnect(boolean reset) throws CardException {

        logger.debug("disconnect");
        // Starts as OK so the check after the finally block only fails on a real error from the
        // Scard.
        CpcResult.RESULT result = CpcResult.RESULT.OK;
        // Reset is ignored
        logger.warn("Reset parameter is ignored");
        lock.lock();
        // The finally block releases the lock even if disconnect throws, and the error is raised
        // only after the unlock so the lock is never left held. The connected flag is cleared
        // whatever result the Scard returns.
        try {
            result = scard.disconnect();
            connected.set(false);
        } finally {
            lock.unlock();
        }
        if (result != CpcResult.RESULT.OK) {
            throw new CardException("Error disconnect card: " + result.toString());
        }
    }

    @Override
    public void endExclusive() throws CardException {
        logger.debug("endExclusive");
        lock.unlock();
    }

    @Override
    public ATR getATR() {
        // A new ATR object is built from the Scard on each call.
        return new ATR(scard.getAtr());
    }

    @Override
    public ICardChannel getBasicChannel() {
        logger.debug("getBasicChannel");
        // A new channel is created on every call, all sharing this card's protocol settings.
        return new CoppernicCardChannel(this, protocolInfo);
    }

    @Override
    public String getProtocol() {

        // Any protocol other than T0, T1 or Raw is reported as Undefined.
        String retval = "Undefined";
        if (protocolInfo.getProtocol().equals(ProtocolControlInformation.Protocol.T0)) {
            retval = "T=0";
        } else if (protocolInfo.getProtocol().equals(ProtocolControlInformation.Protocol.T1)) {
            retval = "T=1";
        } else if (protocolInfo.getProtocol().equals(ProtocolControlInformation.Protocol.Raw)) {
            retval = "RAW";
        }

        return retval;
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return true;
    }

    @Override
    public ICardChannel openLogicalChannel() throws CardException {
        throw new CardException("Not implemented");
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        throw new CardException("Not implemented");
    }

}
