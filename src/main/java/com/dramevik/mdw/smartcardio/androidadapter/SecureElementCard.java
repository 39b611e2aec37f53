/*
 * Wraps an OpenMobileAPI Session, received as a plain Object, as an AbstractCard. The constructor
 * first checks that the Session class can be loaded, then casts the argument and reads the
 * session's ATR. disconnect closes all of the session's channels and then the session itself. The
 * exclusive-access calls do nothing, extended-length APDUs are reported as unsupported, and both
 * channel requests throw NullPointerException with "Null AID".
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.mobilesecuritycard.openmobileapi.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Card</code> OMAPI implementation for Android Devices
 */
public class SecureElementCard extends AbstractCard {

    private static final Logger log =
            LoggerFactory.getLogger(SecureElementCard.class);
    /**
     * Set once by the constructor cast and used by disconnect.
     */
    private Session session;
    private ATR atr;

    private String protocol;

    /**
     * @param terminal the parent terminal instance
     * @param session  the session instance
     * @param protocol the desired protocol, either "T=0" or "T=1". Actually ignored
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws CardException            if the OpenMobileAPI Session class is not in the classpath
     */
    public SecureElementCard(final OmapiCardTerminal terminal, final Object
            session, final String protocol) throws InstantiationException,
            IllegalAccessException, CardException {
        super(terminal);
        try {
            // If the Session class is not on the classpath, the failure surfaces here as
            // CardException.
            Class.forName("com.mobilesecuritycard.openmobileapi.Session");
        } catch (ClassNotFoundException e) {
            throw new CardException("Unable to find openmobileapi.Session class "
                    + "in classpath");
        }
        // Throws ClassCastException if the argument is not a Session.
        this.session = (Session) session;
        byte[] atr = this.session.getATR();
        // A null or zero-length ATR from the session leaves the atr field null.
        if ((atr == null) || (atr.length == 0)) {
            this.atr = null;
        }
        this.protocol = protocol;
    }

    @Override
    public void beginExclusive() throws CardException {
    }

    @Override
    public void disconnect(boolean reset) throws CardException {
        // Channels are closed before the session that owns them.
        session.closeChannels();
        session.close();
    }

    @Override
    public void endExclusive() throws CardException {
    }

    @Override
    public ATR getATR() {
        return null;
    }

    @Override
    public ICardChannel getBasicChannel() {
        throw new NullPointerException("Null AID");
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return false;
    }

    @Override
    public ICardChannel openLogicalChannel() throws CardException {
        throw new NullPointerException("Null AID");
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] data)
            throws CardException {
        return null;
    }

}
